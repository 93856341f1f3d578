/*
 * Turns an RSS string into a list of Article objects in one pull-parser pass. Namespace processing
 * is on, so each tag is matched by namespace URI plus local name: plain RSS tags have an empty
 * namespace and the media tags have the mrss URI. While an item is open, its title, link and price
 * go straight onto the article. Its two descriptions and two image URLs wait in locals until the
 * item's end tag, where they are resolved and the article is added. A null input gives an empty
 * list, and a parse error returns what was collected up to that point.
 */
package com.jalvetro.helpers.parsers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.util.Xml;

import com.jalvetro.helpers.ViewUtils;
import com.pkmmte.pkrss.Article;
import com.pkmmte.pkrss.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Zazzle store's RSS 2.0 feed into products: for each {@code <item>} its {@code <title>},
 * {@code <link>} (the product page), {@code <price>} (extra "price"), the text of {@code <media:description>}
 * (else of {@code <description>}, without its markup) and the image of {@code <media:thumbnail url>}
 * (else {@code <media:content url>}).
 */
public class ZazzleParser extends Parser {
    private static final String TAG = ZazzleParser.class.toString();
    /**
     * Compared with getNamespace, not with a prefix, so any prefix bound to this URI matches.
     */
    private static final String NS_MEDIA = "http://search.yahoo.com/mrss/";

    @Override
    public List<Article> parse(String rssStream) {
        List<Article> articles = new ArrayList<>();
        if (rssStream == null) {
            return articles;
        }
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            xpp.setInput(new StringReader(rssStream));
            // Null outside an item, so tags before the first item, such as the channel's own
            // title, fall into the first branch and are skipped.
            Article article = null;
            String description = null;
            String mediaDescription = null;
            String thumbnail = null;
            String content = null;
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String ns = xpp.getNamespace();
                    String name = xpp.getName();
                    if (article == null) {
                        if (ns.isEmpty() && name.equals("item")) {
                            article = new Article();
                            // Cleared for each item so one item's descriptions or images never
                            // carry into the next.
                            description = null;
                            mediaDescription = null;
                            thumbnail = null;
                            content = null;
                        }
                    } else if (ns.isEmpty() && name.equals("title")) {
                        // nextText reads up to the tag's end and throws if the tag holds child
                        // elements, which stops the whole parse.
                        article.setTitle(xpp.nextText().trim());
                    } else if (ns.isEmpty() && name.equals("link")) {
                        article.setSource(Uri.parse(xpp.nextText().trim()));
                    } else if (ns.isEmpty() && name.equals("price")) {
                        article.putExtra("price", xpp.nextText().trim());
                    } else if (ns.isEmpty() && name.equals("description")) {
                        description = xpp.nextText();
                    } else if (ns.equals(NS_MEDIA) && name.equals("description")) {
                        mediaDescription = xpp.nextText();
                    } else if (ns.equals(NS_MEDIA) && name.equals("thumbnail")) {
                        // A missing url attribute leaves this null, so the item-end step falls
                        // back to content or sets no image.
                        thumbnail = xpp.getAttributeValue(null, "url");
                    } else if (ns.equals(NS_MEDIA) && name.equals("content")) {
                        content = xpp.getAttributeValue(null, "url");
                    }
                } else if (event == XmlPullParser.END_TAG && article != null
                        && xpp.getNamespace().isEmpty() && xpp.getName().equals("item")) {
                    // A non-blank media:description wins. The plain description is used only
                    // otherwise, and then it is set even if empty.
                    if (!ViewUtils.checkBlank(mediaDescription)) {
                        article.setDescription(mediaDescription.trim());
                    } else if (description != null) {
                        // an <img> in the markup leaves an object character in the text
                        article.setDescription(Html.fromHtml(description).toString().replace('\uFFFC', ' ').trim());
                    }
                    // Thumbnail comes before content: an item with thumbnail a.jpg and content
                    // b.jpg gets a.jpg.
                    String image = !ViewUtils.checkBlank(thumbnail) ? thumbnail : content;
                    if (!ViewUtils.checkBlank(image)) {
                        article.setImage(Uri.parse(image.trim()));
                    }
                    // Every item that closes is added, even one with no title or link.
                    articles.add(article);
                    article = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Items already closed stay in the list; the item still open when the error hit is
            // dropped.
            Log.w(TAG, "error parsing store feed: " + e.getMessage());
        }
        return articles;
    }
}
