/*
 * Renders the boilerplate template with marked title, head, tail and body markup and checks that
 * these and the default controller's icon and script tags appear in one fixed order.
 */
package com.bramevia.playmate.boilerplate

import org.junit.Assert._
import org.junit.Test
import play.api.templates.Html
import views.html.boilerplate

class BoilerplateTest {
  @Test def pageOrdersCallerMarkupAroundTheDefaultControllersAssets() {
    val page = boilerplate(Html("The title"))(Html("<meta name=\"head\">"))(Html("<script>tail()</script>"))(Html("<p>body</p>")).body
    val order = Seq("<title>", "The title", "</title>",
      """<link rel="shortcut icon" href="/icons/favicon.ico">""",
      """<link rel="apple-touch-icon-precomposed" sizes="144x144" href="/icons/apple-touch-icon-144x144-precomposed.png">""",
      """sizes="57x57"""", "<meta name=\"head\">",
      """<script src="/webjars/modernizr/2.8.3/modernizr.js"></script>""", "<p>body</p>",
      """<script src="/webjars/jquery/1.11.3/jquery.min.js"></script>""", "<script>tail()</script>")
    val positions = order.map(page.indexOf(_))
    assertFalse(page, positions.contains(-1))
    // This holds only when the positions ascend; positions 5 then 3 would sort to 3, 5 and fail.
    assertEquals(positions.sorted, positions)
  }
}
