// Replacement for PkRSS's Rss2Parser (PkRSS not served): RSS 2.0 read with the platform's XmlPullParser.
package com.pkmmte.pkrss.parser;

import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.pkmmte.pkrss.Article;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the {@code <item>}s: title, link, description, author or dc:creator, pubDate, and an image from an
 * image enclosure, media:thumbnail or media:content, else the first {@code <img>} of the description.
 */
public class Rss2Parser extends Parser {

  private static final String TAG = "Rss2Parser";
  private static final String NS_DC = "http://purl.org/dc/elements/1.1/";
  private static final String NS_MEDIA = "http://search.yahoo.com/mrss/";
  private static final Pattern IMG_SRC =
      Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
  private static final String[] DATE_FORMATS = {
      "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm:ss Z"
  };

  @Override public List<Article> parse(String rssStream) {
    List<Article> articles = new ArrayList<>();
    if (rssStream == null) {
      return articles;
    }
    try {
      XmlPullParser xpp = Xml.newPullParser();
      xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
      xpp.setInput(new StringReader(rssStream));
      Article article = null;
      String image = null;
      int itemDepth = 0;
      for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
        if (event == XmlPullParser.START_TAG) {
          String ns = xpp.getNamespace();
          String name = xpp.getName();
          if (article == null) {
            if (ns.isEmpty() && name.equals("item")) {
              article = new Article();
              image = null;
              itemDepth = xpp.getDepth();
            }
          } else if (isImageElement(xpp)) {
            if (image == null) {
              image = xpp.getAttributeValue(null, "url");
            }
          } else if (xpp.getDepth() == itemDepth + 1) {
            if (ns.isEmpty() && name.equals("title")) {
              article.setTitle(readText(xpp));
            } else if (ns.isEmpty() && name.equals("link")) {
              article.setSource(Uri.parse(readText(xpp).trim()));
            } else if (ns.isEmpty() && name.equals("description")) {
              article.setDescription(readText(xpp));
            } else if ((ns.isEmpty() && name.equals("author")) || (ns.equals(NS_DC) && name.equals("creator"))) {
              article.setAuthor(readText(xpp).trim());
            } else if (ns.isEmpty() && name.equals("pubDate")) {
              article.setDate(parseDate(readText(xpp).trim()));
            }
          }
        } else if (event == XmlPullParser.END_TAG && article != null && xpp.getDepth() == itemDepth) {
          if (image == null) {
            Matcher m = IMG_SRC.matcher(article.getDescription());
            if (m.find()) {
              image = m.group(1);
            }
          }
          if (image != null) {
            article.setImage(Uri.parse(image.trim()));
          }
          articles.add(article);
          article = null;
        }
      }
    } catch (XmlPullParserException | IOException e) {
      Log.w(TAG, "error parsing feed: " + e.getMessage());
    }
    return articles;
  }

  /** An enclosure of an image type, a media:thumbnail, or a media:content that is an image. */
  private static boolean isImageElement(XmlPullParser xpp) {
    String ns = xpp.getNamespace();
    String name = xpp.getName();
    String type = xpp.getAttributeValue(null, "type");
    if (ns.isEmpty() && name.equals("enclosure")) {
      return type != null && type.startsWith("image/");
    }
    if (ns.equals(NS_MEDIA) && name.equals("thumbnail")) {
      return true;
    }
    return ns.equals(NS_MEDIA) && name.equals("content")
        && ("image".equals(xpp.getAttributeValue(null, "medium"))
        || (type != null && type.startsWith("image/")));
  }

  /** All the text inside the current element, up to its end tag. */
  private static String readText(XmlPullParser xpp) throws XmlPullParserException, IOException {
    StringBuilder text = new StringBuilder();
    int depth = xpp.getDepth();
    int event = xpp.next();
    while (event != XmlPullParser.END_DOCUMENT
        && !(event == XmlPullParser.END_TAG && xpp.getDepth() == depth)) {
      if (event == XmlPullParser.TEXT) {
        text.append(xpp.getText());
      }
      event = xpp.next();
    }
    return text.toString();
  }

  private static long parseDate(String value) {
    for (String format : DATE_FORMATS) {
      try {
        return new SimpleDateFormat(format, Locale.US).parse(value).getTime();
      } catch (ParseException ignored) {
        // try the next form
      }
    }
    return 0;
  }
}
