/*
 * Loads translated UI wording and pushes string resources into views that are already inflated. A
 * streaming JSON reader walks a top-level object down through its "feed" object and "entry" array.
 * Each entry row becomes a Wording, keyed by the string resource id its key names, with its text
 * taken from the column chosen by the device locale. Separately, applyWordings re-parses a layout
 * resource and, for each element whose id, text or hint attributes reference resources, sets the
 * matching TextView's text and hint from getSyncString. The static context is shared state, filled
 * lazily from the application's global context on first use.
 */
package com.ixvarex.utilis;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.JsonReader;
import android.view.InflateException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvarex.Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WordingHelper {

    /**
     * cachedWording deletes and rewrites this file, so it must be set before that method runs.
     */
    private static File cacheFile;

    private static LinearLayout toastLayout;
    /**
     * Filled lazily from Application.getGlobalContext() by readEntry and getSyncString; getString
     * relies on getSyncString having set it first.
     */
    private static Context context;

    /**
     * Copies the stream into cacheFile line by line. readLine strips line terminators and nothing
     * is written between lines, so the copy is the input with its line breaks removed.
     */
    private static void cachedWording(InputStream inputReader) throws IOException {
        cacheFile.delete();

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputReader));
        FileOutputStream fileWriter = new FileOutputStream(cacheFile);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileWriter));

        String item;
        while ((item = reader.readLine()) != null) {
            writer.write(item);
        }

        if (inputReader != null) inputReader.close();
        if (reader != null) reader.close();
        if (writer != null) writer.close();
        if (fileWriter != null) fileWriter.close();
    }

    /**
     * Entry point for the feed, and the reader must be positioned at the start of that object. Any
     * top-level member other than "feed" is skipped, so an object lacking "feed" leaves newMap
     * unchanged.
     */
    public static void readJsonObject(JsonReader reader, HashMap<Integer, Wording> newMap) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "feed")){
                readFeed(reader, newMap);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Within the feed object only "entry" is read; all other members are skipped.
     */
    public static void readFeed(JsonReader reader, HashMap<Integer, Wording> newMap) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "entry")) {
                readEntryArray(reader, newMap);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Each array element must itself be an object, since readEntry opens it with beginObject.
     */
    public static void readEntryArray(JsonReader reader, HashMap<Integer, Wording> newMap) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readEntry(reader, newMap);
        }
        reader.endArray();
    }

    /**
     * Builds one Wording from an entry object. Under a French locale, {"gsx$key": {"$t": "title"},
     * "gsx$fr": {"$t": "Titre"}} gives key "title" and text "Titre". The locale column is "gsx$"
     * plus getCurrentLocale() lowercased, so ja_JP reads "gsx$ja-rjp" and unmatched locales read
     * "gsx$default".
     */
    private static void readEntry(JsonReader reader, HashMap<Integer, Wording> newMap) throws IOException {
        Wording wording = new Wording();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Once the key has been read as "##", every later value of the entry is skipped;
            // members that come before the key are still read.
            if (TextUtils.equals(wording.key, "##")) {
                reader.skipValue();
                continue;
            }
            if (TextUtils.equals(name, "gsx$key")) {
                wording.key = readString(reader);
            } else if (TextUtils.equals(name, "gsx$" + getCurrentLocale().toLowerCase())) {
                wording.text = readString(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // Rows keyed "##" are left out. The key is resolved to a string resource id in the app's
        // package. Resources.getIdentifier returns 0 when no such resource exists, so all unknown
        // keys share id 0. A later row with the same id replaces the earlier one in newMap.
        if (!TextUtils.equals(wording.key, "##")) {
            if (context == null) context = Application.getGlobalContext();
            int id = context.getResources().getIdentifier(wording.key, "string", context.getPackageName());
            newMap.put(id, wording);
        }
    }

    /**
     * Each column value is an object whose "$t" member holds the text. Returns null when "$t" is
     * missing, and the last value when it repeats.
     */
    private static String readString(JsonReader reader) throws IOException {
        String s = null;
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.nextName().equals("$t")) {
                s =  reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return s;
    }

    /**
     * The first matching check wins: es_MX yields "es", and en_US matches nothing and yields
     * "default". Both the "in" and "id" language codes are checked, each selecting its own column.
     */
    private static String getCurrentLocale() {
        // Language-only columns match the locale's language, so "fr_FR" reads "fr"; columns with a
        // region, in the "xx-rYY" form, match the full Locale.toString() and come before their
        // language, while ru_RU maps to plain "ru".
        return (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) ? "ar" :
                (Locale.getDefault().toString().equalsIgnoreCase("ja_JP")) ? "ja-rJP" :
                        (Locale.getDefault().toString().equalsIgnoreCase("ko_KR")) ? "ko-rKR" :
                                (Locale.getDefault().toString().equalsIgnoreCase("ru_RU")) ? "ru" :
                                        (Locale.getDefault().toString().equalsIgnoreCase("zh_CN")) ? "zh-rCN" :
                                                (Locale.getDefault().toString().equalsIgnoreCase("zh_HK")) ? "zh-rHK" :
                                                        (Locale.getDefault().toString().equalsIgnoreCase("zh_TW")) ? "zh-rTW" :
                                                                (Locale.getDefault().getLanguage().equalsIgnoreCase("th")) ? "th" :
                                                                        (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) ? "in" :
                                                                                (Locale.getDefault().getLanguage().equalsIgnoreCase("vi")) ? "vi" :
                                                                                        (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) ? "fr" :
                                                                                                (Locale.getDefault().getLanguage().equalsIgnoreCase("id")) ? "id" :
                                                                                                        (Locale.getDefault().getLanguage().equalsIgnoreCase("it")) ? "it" :
                                                                                                                (Locale.getDefault().getLanguage().equalsIgnoreCase("ms")) ? "ms" :
                                                                                                                        (Locale.getDefault().toString().equalsIgnoreCase("pt_BR")) ? "pt-rBR" :
                                                                                                                                (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) ? "de" :
                                                                                                                                        (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) ? "es" :
                                                                                                                                                (Locale.getDefault().getLanguage().equalsIgnoreCase("tr")) ? "tr" :
                                                                                                                                                        (Locale.getDefault().toString().equalsIgnoreCase("pt_PT")) ? "pt-rPT" :
                                                                                                                                                                (Locale.getDefault().getLanguage().equalsIgnoreCase("pt")) ? "pt" :
                                                                                                                                                                        (Locale.getDefault().getLanguage().equalsIgnoreCase("sr")) ? "sr" :
                                                                                                                                                                                "default";
    }

    /**
     * Formats the resource string with the given arguments using the default locale, so a format
     * "%d items" with 3 gives "3 items". Returns null instead of formatting when the string is
     * missing or empty.
     */
    public static String getSyncString(int resid, Object... objects){
        String format = getSyncString(resid);

        return TextUtils.isEmpty(format) ? null : String.format(format, objects);
    }
    /**
     * The text comes from the context's resources for the current configuration.
     */
    public static String getSyncString(int resid) {
        if (context == null) context = Application.getGlobalContext();

        return getString(resid);
    }

    /**
     * Any lookup failure, such as an id with no string resource, is swallowed and yields null.
     */
    private static String getString(int resid) {
        String s = null;
        try {
            s = context.getString(resid);

        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Takes the layout from the activity's resources when an activity is given, otherwise from the
     * view's, so at least one of them must be non-null. Parser and IO errors are rethrown as
     * InflateException with the original exception as cause.
     */
    private static void applyWordings(Activity activity, View view, int layoutResId) {
        XmlResourceParser parser = null;
        if (activity != null) {
            parser = activity.getResources().getLayout(layoutResId);
        } else {
            parser = view.getResources().getLayout(layoutResId);
        }
        try {
            // Look for the root node.
            int type;
            // Skips the prolog and any text before the root element. Reaching the end of the
            // document first means the layout has no elements.
            while ((type=parser.next()) != XmlPullParser.START_TAG &&
                    type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }

            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription()
                        + ": No start tag found!");
            }
            // The root element is left to the recursive walk, which starts from the event after
            // it, so the root's own attributes are never checked for wording.
            rApplyWordings(activity, view, parser);
        } catch (XmlPullParserException e) {
            InflateException ie = new InflateException(e.getMessage());
            ie.initCause(e);
            throw ie;
        } catch (IOException e) {
            InflateException ie = new InflateException(parser.getPositionDescription()
                    + ": " + e.getMessage());
            ie.initCause(e);
            throw ie;
        }
    }

    /**
     * Depth-first walk that consumes events until the end tag closing the element current on
     * entry, or until the document ends. Each start tag is examined and then handed to a recursive
     * call that consumes its whole subtree. This level's loop therefore next sees the following
     * sibling.
     */
    private static void rApplyWordings(Activity activity, View view, XmlPullParser parser)
            throws XmlPullParserException, IOException
    {
        final int depth = parser.getDepth();

        int type;

        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

            if (type == XmlPullParser.START_TAG) {
                final String name = parser.getName();


                if (!TextUtils.isEmpty(name)) {
                    // Resource ids referenced by the element's id, text and hint attributes.
                    int idValue = -1;
                    int idText = -1;
                    int idHint = -1;

                    // Attribute names are compared by local name, so android:id matches "id". In a
                    // compiled layout a resource reference reads as "@" followed by the decimal
                    // id, so "@2131230720" parses to 2131230720. A literal string fails to parse
                    // and leaves the value at -1.
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equalsIgnoreCase("id")) {
                            try {
                                idValue = Integer.parseInt(parser.getAttributeValue(i).replace("@", ""));
                            } catch (Exception e) {
                            }
                        } else if (parser.getAttributeName(i).equalsIgnoreCase("text")) {
                            try {
                                idText = Integer.parseInt(parser.getAttributeValue(i).replace("@", ""));
                            } catch (Exception e) {
                            }
                        } else if (parser.getAttributeName(i).equalsIgnoreCase("hint")) {
                            try {
                                idHint = Integer.parseInt(parser.getAttributeValue(i).replace("@", ""));
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Only elements with a resource id can be matched to a live view. The id is
                    // looked up in the activity first, otherwise in the given view's hierarchy.
                    // Matches that are not TextViews, such as an ImageView, are left alone.
                    if (idValue != -1) {
                        View currentView = null;
                        if (activity != null) {
                            currentView = activity.findViewById(idValue);
                        } else if (view != null) {
                            currentView = view.findViewById(idValue);
                        }

                        if (currentView != null && currentView instanceof TextView) {
                            if (idText != -1) {
                                ((TextView) currentView).setText(WordingHelper.getSyncString(idText));
                            }

                            if (idHint != -1) {
                                ((TextView) currentView).setHint(WordingHelper.getSyncString(idHint));
                            }
                        }
                    }
                }

                rApplyWordings(activity, view, parser);
            }
        }
    }


    /**
     * One row of the feed: key holds the string resource name from the "gsx$key" column and text
     * holds the value from the locale column. Either stays null when its column is absent.
     */
    public static class Wording {
        public String key;
        public String text;
    }

}
