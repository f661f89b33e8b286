/*
 * One bell: a string id plus three Int values, where soundId goes to SoundPool.load.
 */
package dev.garbedor.bell.data.model

data class BellItem(
        var id: String,
        var imageId: Int,
        var description: Int,
        var soundId: Int
)
