/*
 * Bundles the four local servers the tests talk to. The constructor starts each server on the port
 * parsed from its URL setting, stop shuts all four down together, and settleUntil lets a test run
 * the app until a condition holds.
 */
package com.jalvetro.biscayne;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import servers.FileServer;
import servers.MailChimpServer;

/**
 * The local replacements of the outside servers (stubs/servers), started on the loopback ports of the app's settings
 * (stubs/res/values/strings.xml) with the content of src/test/resources/servers.
 */
public final class LocalServers {

    public final FileServer cdn;
    public final FileServer news;
    public final FileServer store;
    public final MailChimpServer mailChimp;

    /**
     * The three file servers each serve the resource folder of their own name; the mail server
     * also gets the list id and API key from the same settings.
     */
    private LocalServers(Context context) throws IOException {
        cdn = new FileServer(port(context, R.string.content_cdn_url), content("cdn"));
        news = new FileServer(port(context, R.string.news_feed_url), content("news"));
        store = new FileServer(port(context, R.string.store_feed_url), content("store"));
        mailChimp = new MailChimpServer(port(context, R.string.mailchimp_api_url),
                context.getString(R.string.mailchimp_list_id), context.getString(R.string.mailchimp_api_key));
    }

    public static LocalServers start(Context context) throws IOException {
        return new LocalServers(context);
    }

    public void stop() {
        cdn.stop();
        news.stop();
        store.stop();
        mailChimp.stop();
    }

    /** Lets the app run (looper and background tasks) until {@code done}, e.g. until a server's answer is shown. */
    public static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s in nanoseconds. done is checked before each settle, so nothing runs
        // when it already holds, and the timeout can only trip between settles.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("the app did not get there in 20 s");
            }
            AppRunner.settle();
        }
    }

    private static int port(Context context, int setting) {
        // Uri.getPort gives -1 when the setting's URL names no port.
        return Uri.parse(context.getString(setting)).getPort();
    }

    private static Path content(String server) throws IOException {
        try {
            // A missing folder makes getResource return null, and this line then throws a
            // NullPointerException.
            return Paths.get(LocalServers.class.getResource("/servers/" + server).toURI());
        } catch (URISyntaxException e) {
            // Wrapped so that callers only have to handle IOException.
            throw new IOException(e);
        }
    }
}
