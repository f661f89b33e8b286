/*
 * Binds a list of bells to square grid cells, each showing an image and a description. The bell
 * whose id equals selectedBellId gets the selected border, and clicks go to the listener. The
 * selection starts from the saved preference, and callers can reassign it and look up its
 * position.
 */
package dev.garbedor.bell.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dev.garbedor.bell.MainActivity
import dev.garbedor.bell.R
import dev.garbedor.bell.data.model.BellItem
import dev.garbedor.bell.utils.SquareLayout

class BellAdapter(
    private val context: Context,
    private val bells: ArrayList<BellItem>,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<BellAdapter.ViewHolder>() {

    /**
     * Read once, at construction, from private shared preferences, with the default id used when
     * nothing is stored. Reassigning it does not redraw anything; cells show the new border only
     * when they are rebound.
     */
    var selectedBellId: String = context.getSharedPreferences(MainActivity.BELL_SHARED_PREFS, Context.MODE_PRIVATE)
        .getString(MainActivity.PREFS_CHOSEN_BELL, MainActivity.DEFAULT_BELL_ID)!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType:Int): BellAdapter.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val bellItemView = inflater.inflate(R.layout.grid_bell_item, null)

        return ViewHolder(bellItemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bell = bells[position]
        holder.image.setImageResource(bell.imageId)
        // Every bind sets one of the two borders, because a recycled holder may still carry the
        // other one.
        if (bell.id == selectedBellId) {
            holder.layout.background = context.getDrawable(R.drawable.shape_border_selected)
        } else {
            holder.layout.background = context.getDrawable(R.drawable.shape_border)
        }
        holder.text.text = context.getString(bell.description)

        holder.layout.setOnClickListener {
            listener.onBellClicked(bell)
        }
    }

    override fun getItemCount(): Int {
        return bells.size
    }

    /**
     * Linear scan that returns the first index whose id matches the selected id, or -1 when no
     * bell in the list has it.
     */
    fun getPositionOfCurrentBell(): Int {
        bells.forEachIndexed { index, element ->
            if (element.id == selectedBellId) {
                return index
            }
        }
        return -1
    }

    class ViewHolder(bellItemView: View) : RecyclerView.ViewHolder(bellItemView) {
        val image : ImageView = bellItemView.findViewById(R.id.iv_grid_bell)
        val text : TextView = bellItemView.findViewById(R.id.tv_grid_bell)
        val layout : SquareLayout = bellItemView.findViewById(R.id.rl_grid_item)
    }
}
