/*
 * Holds one compile-time Int constant named as a rate frequency index.
 */
package dev.garbedor.bell.constants

class BellzKeys {

    companion object {
        const val RATE_FREQUENCY_INDEX = 6
    }
}
