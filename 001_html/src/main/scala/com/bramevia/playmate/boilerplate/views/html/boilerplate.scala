/*
 * Builds a complete HTML page as Html from four caller-supplied fragments and an assets
 * controller. The apply method writes fixed markup and places each fragment at a set point: the
 * title inside the title element, the head after the icon links, the body at the start of body,
 * and the tail after the jQuery script. The icon and script tags come from the AssetsController,
 * which is BoilerplateAssetsController when no implicit one is in scope. The render and f members
 * pass their arguments through to apply.
 */
package com.bramevia.playmate.boilerplate.views.html

import play.api.templates._
import com.bramevia.playmate.boilerplate.controllers._
import BoilerplateAssets._

object boilerplate extends play.twirl.api.BaseScalaTemplate[play.api.templates.Html,play.twirl.api.Format[play.api.templates.Html]](play.api.templates.HtmlFormat) with play.twirl.api.Template5[play.api.templates.Html,play.api.templates.Html,play.api.templates.Html,play.api.templates.Html,AssetsController,play.api.templates.Html] {

    /**
     * Each fragment defaults to empty Html, so boilerplate(Html("Home"))()()(content) gives a page
     * with only a title and body content. The parameters go title, head, tail, body, which is not
     * the order they appear in the page.
     */
    def apply(title: Html = Html(""))(head: Html = Html(""))(tail: Html = Html(""))(body: Html = Html(""))(implicit assetsController: AssetsController = BoilerplateAssetsController):play.api.templates.Html = {
        _display_ {

// The five icon links always come out in this order: Favicon, then the 144, 114, 72 and 57 Apple
// icons. Modernizr loads in head after the head fragment, and jQuery after the body, so tail
// markup follows it.
Seq[Any](format.raw("""

"""),format.raw("""
<!DOCTYPE html>
<!--[if lt IE 7]> <html class="no-js lt-ie9 lt-ie8 lt-ie7"> <![endif]-->
<!--[if IE 7]> <html class="no-js lt-ie9 lt-ie8"> <![endif]-->
<!--[if IE 8]> <html class="no-js lt-ie9"> <![endif]-->
<!--[if gt IE 8]><!--> <html class="no-js"> <!--<![endif]-->
  <head>
    <meta charset="utf-8">

    <!-- Always force latest IE rendering engine (even in intranet) & Chrome Frame -->
    <meta http-equiv="X-UA-Compatible" content="IE=edge,chrome=1">

    <title>
      """),_display_(Seq[Any](title)),format.raw("""
    </title>

    <!-- Mobile viewport -->
    <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1, user-scalable=no">

    <meta name="description" content="">
    <meta name="author" content="">
    
    <!-- Fav and touch icons -->
    """),_display_(Seq[Any](assetsController.icon(Favicon))),format.raw("""
    """),_display_(Seq[Any](assetsController.icon(AppleIcon144))),format.raw("""
    """),_display_(Seq[Any](assetsController.icon(AppleIcon114))),format.raw("""
    """),_display_(Seq[Any](assetsController.icon(AppleIcon72))),format.raw("""
    """),_display_(Seq[Any](assetsController.icon(AppleIcon57))),format.raw("""
    
    """),_display_(Seq[Any](head)),format.raw("""

    <!-- Modernizr -->
    """),_display_(Seq[Any](assetsController.script(MODERNIZR))),format.raw("""
    
  </head>
  <body>

    """),_display_(Seq[Any](body)),format.raw("""
    
    <!-- jQuery -->
    """),_display_(Seq[Any](assetsController.script(JQUERY))),format.raw("""
    
    """),_display_(Seq[Any](tail)),format.raw("""

  </body>
</html>
"""))}
    }
    
    // Takes every argument in one list and passes the controller explicitly instead of implicitly.
    def render(title:play.api.templates.Html,head:play.api.templates.Html,tail:play.api.templates.Html,body:play.api.templates.Html,assetsController:AssetsController): play.api.templates.Html = apply(title)(head)(tail)(body)(assetsController)
    
    // Gives the same rendering as a curried function value, one argument per step.
    def f:((play.api.templates.Html) => (play.api.templates.Html) => (play.api.templates.Html) => (play.api.templates.Html) => (AssetsController) => play.api.templates.Html) = (title) => (head) => (tail) => (body) => (assetsController) => apply(title)(head)(tail)(body)(assetsController)
    
    def ref: this.type = this
    
}
