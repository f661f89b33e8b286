/*
 * Holds the fixed catalogue of bells and a lookup by string id. getBellArray builds the list from
 * app resources. getBellForId searches such a list for an entry with a matching id, so these id
 * strings are the only key linking a caller's choice to an entry.
 */
package dev.garbedor.bell.utils

import dev.garbedor.bell.R
import dev.garbedor.bell.data.model.BellItem

class BellUtil {
    companion object {
        /**
         * Builds a new list on every call, so one caller's changes never reach another caller's
         * copy; list order follows the order of the add calls.
         */
        fun getBellArray(): ArrayList<BellItem> {
            val bellArray = ArrayList<BellItem>()
            // Each entry pairs an id string with a drawable, a string and a raw resource. The ids
            // must stay distinct because getBellForId returns only the first match.
            bellArray.add(BellItem("service", R.drawable.ic_launcher, R.string.service_bell, R.raw.service_bell))
            bellArray.add(BellItem("desk_bell", R.drawable.ic_desk_bell, R.string.desk_bell_2, R.raw.service_bell_2))
            bellArray.add(BellItem("service_bell_3", R.drawable.ic_service_bell_3, R.string.service_bell_3, R.raw.service_bell_3))
            bellArray.add(BellItem("service_bell_4", R.drawable.ic_service_bell_4, R.string.service_bell_4, R.raw.service_bell_4))
            bellArray.add(BellItem("toast", R.drawable.ic_toast, R.string.glass_toast, R.raw.glass_toast))
            bellArray.add(BellItem("toast_long", R.drawable.ic_toast_2, R.string.glass_toast_long, R.raw.glass_toast_long))
            bellArray.add(BellItem("bike", R.drawable.ic_bike_bell, R.string.bike_bell, R.raw.bike_bell))
            bellArray.add(BellItem("bike_2", R.drawable.ic_bike_bell_2, R.string.bike_bell_2, R.raw.bike_bell_2))
            bellArray.add(BellItem("tibetan_bowl", R.drawable.ic_tibetan_bowl, R.string.tibetan_bowl, R.raw.tibetan_bowl))
            bellArray.add(BellItem("door", R.drawable.ic_door_bell, R.string.door_bell, R.raw.door_bell))
            bellArray.add(BellItem("door2", R.drawable.ic_door_bell_2, R.string.door_bell_2, R.raw.door_bell_2))
            bellArray.add(BellItem("gong", R.drawable.ic_gong, R.string.gong, R.raw.gong))
            bellArray.add(BellItem("triangle", R.drawable.ic_triangle, R.string.triangle, R.raw.triangle))
            bellArray.add(BellItem("wind_chime", R.drawable.ic_wind_chime, R.string.wind_chime, R.raw.wind_chime))
            bellArray.add(BellItem("wind_chime_2", R.drawable.ic_wind_chime_2, R.string.wind_chime_2, R.raw.wind_chime_2))
            bellArray.add(BellItem("school", R.drawable.ic_school_bell, R.string.school, R.raw.school_bell))
            bellArray.add(BellItem("church", R.drawable.ic_church_bell, R.string.church, R.raw.church_bell))
            bellArray.add(BellItem("church_2", R.drawable.ic_church_bell_2, R.string.church_2, R.raw.church_bell_2))
            bellArray.add(BellItem("cow", R.drawable.ic_cow_bell, R.string.cow, R.raw.cow_bell))
            bellArray.add(BellItem("hand_bell", R.drawable.ic_hand_bell, R.string.hand_bell, R.raw.hand_bell))
            bellArray.add(BellItem("hand_bell_2", R.drawable.ic_hand_bell_2, R.string.hand_bell_2, R.raw.hand_bell_2))
            bellArray.add(BellItem("whistle_1", R.drawable.ic_whistle_1, R.string.whistle_1, R.raw.whistle_1))
            bellArray.add(BellItem("whistle_2", R.drawable.ic_whistle_2, R.string.whistle_2, R.raw.whistle_2))
            bellArray.add(BellItem("cymbals", R.drawable.ic_cymbals, R.string.cymbals, R.raw.cymbals))
            bellArray.add(BellItem("cash_register", R.drawable.ic_cash_register, R.string.cash_register, R.raw.cash_register))
            bellArray.add(BellItem("maracas", R.drawable.ic_maracas, R.string.maracas, R.raw.maracas))
            return bellArray
        }

        /**
         * Scans the list in order and compares ids by string equality. For example, "gong" yields
         * the twelfth entry from getBellArray.
         */
        fun getBellForId(bells: ArrayList<BellItem>, id: String): BellItem? {
            for (bell in bells)
                if (id == bell.id) {
                    return bell
                }
            // Null when no id matches, including for an empty list, so callers must handle a
            // missing bell, such as an id renamed here.
            return null
        }
    }
}
