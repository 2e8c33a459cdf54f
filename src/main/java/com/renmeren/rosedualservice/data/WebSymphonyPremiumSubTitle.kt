/*
 * Plain holder pairing a subtitle's language with its url, both nullable.
 */
package com.renmeren.rosedualservice.data

class WebSymphonyPremiumSubTitle {
    var language: String? = null
    var url: String? = null
}
