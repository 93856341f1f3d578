// Replacement for Bypass (a native markdown renderer, not served): markdown through commonmark to HTML, then Html.fromHtml.
package in.uncod.android.bypass;

import android.text.Html;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class Bypass {

  private final Parser parser = Parser.builder().build();
  private final HtmlRenderer renderer = HtmlRenderer.builder().build();

  public CharSequence markdownToSpannable(String markdown) {
    String html = renderer.render(parser.parse(markdown));
    CharSequence spanned = Html.fromHtml(html);
    int end = spanned.length();
    while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) {
      end--;
    }
    return spanned.subSequence(0, end);
  }
}
