/*
 * Loads the bundled country list on first use and keeps it in a static field shared by all
 * callers. getAll and destroy are synchronized on the class, so one load runs at a time. Calling
 * destroy clears the list, and the next getAll reads and parses the resource again.
 */
package com.norrovel.dating.lib.countrycode;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A country and its dialling code, from the list the app ships (res/raw/countries.json).
 */
public class Country {

    private static List<Country> all;

    public String name;
    public String code;

    /** All countries, read once. */
    public static synchronized List<Country> getAll(Context context) {
        if (all == null) {
            try (InputStream in = context.getResources().openRawResource(R.raw.countries)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the resource into memory in 4096-byte chunks until read returns -1 at the
                // end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The bytes are decoded as UTF-8, and fastjson maps each JSON object onto the
                // public name and code fields.
                all = JSON.parseArray(out.toString("UTF-8"), Country.class);
            } catch (IOException e) {
                // A read failure becomes an unchecked exception, so callers need no try block. In
                // that case all stays null, and the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return all;
    }

    /** Forgets the list. */
    public static synchronized void destroy() {
        all = null;
    }

    @Override
    public String toString() {
        // This text is what each list row shows. For example, name N and code C give "N (C)".
        return name + " (" + code + ")";
    }
}
