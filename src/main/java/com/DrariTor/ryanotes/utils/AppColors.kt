/*
 * Holds eight mutable hex color strings in a companion object, readable and reassignable app-wide
 * as AppColors.ONE through EIGHT.
 */
package com.DrariTor.ryanotes.utils

open class AppColors {
    companion object {
        var ONE: String = "#ff8a80"
        var TWO: String = "#ffd180"
        var THREE: String = "#fffa8c"
        var FOUR: String = "#cefb90"
        var FIVE: String = "#a7ffeb"
        var SIX: String = "#80d7ff"
        var SEVEN: String = "#b388ff"
        var EIGHT: String = "#f9f9f9"
    }
}
