/*
 * Stand-in for the phone's own data, which Robolectric lacks: one ContentProvider for the
 * authorities com.android.contacts (contacts, raw contacts, data and phones: queries, inserts
 * through applyBatch, deleting a contact, change notices on Data) and call_log (calls), keeping its
 * rows in SQLite. The start and the tests register it with Robolectric.setupContentProvider;
 * seed() fills it from a data file such as stubs/phone.txt.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * Serves the contacts and call-log URIs from one in-memory SQLite database shared by every
 * instance. table() maps each URI to a table or to the phones join, and query, insert, update and
 * delete run against it and then send change notices. Inserting a raw contact creates its contact
 * row, and inserting a name or phone data row updates that contact's display_name or
 * has_phone_number. addContact, addCall and seed build rows through a ContentResolver.
 */
public class PhoneData extends ContentProvider {

    private static final String PHONES = "(select d._id, d.contact_id, d.raw_contact_id, d.data1 as number,"
            + " d.data2 as type, d.data1 as data1, d.data2 as data2, c.display_name"
            + " from data d join contacts c on c._id = d.contact_id where d.mimetype = '"
            + Phone.CONTENT_ITEM_TYPE + "')";

    /** Registers the provider for both authorities; the start and the tests call this. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneData.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One database for every instance, so both authorities see the same rows. */
    private SQLiteDatabase db() {
        synchronized (PhoneData.class) {
            if (shared == null || !shared.isOpen()) {
                shared = SQLiteDatabase.create(null);
                shared.execSQL("create table calls(_id integer primary key autoincrement, number text,"
                        + " duration integer, date integer, type integer, name text)");
                shared.execSQL("create table contacts(_id integer primary key autoincrement,"
                        + " display_name text, has_phone_number integer default 0)");
                shared.execSQL("create table raw_contacts(_id integer primary key autoincrement,"
                        + " contact_id integer, account_type text, account_name text)");
                shared.execSQL("create table data(_id integer primary key autoincrement, raw_contact_id integer,"
                        + " contact_id integer, mimetype text, data1 text, data2 text, data3 text)");
            }
            return shared;
        }
    }

    private static SQLiteDatabase shared;

    /** Forgets every row; the tests start from an empty phone. */
    public static void clear() {
        synchronized (PhoneData.class) {
            if (shared != null) {
                shared.close();
                shared = null;
            }
        }
    }

    /**
     * Any path not matched below, such as phone_lookup or a filter URI, is served as the plain
     * contacts table, whereas Android's contacts provider answers those URIs with their own
     * columns and matching.
     */
    private static String table(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return "calls";
        } else if (path.startsWith("/data/phones")) {
            return PHONES;
        } else if (path.startsWith("/data")) {
            return "data";
        } else if (path.startsWith("/raw_contacts")) {
            return "raw_contacts";
        }
        return "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(uri));
        if (uri.getPathSegments().size() == 2 && !uri.getPath().startsWith("/data/phones")) {
            qb.appendWhere("_id = " + ContentUris.parseId(uri));
        }
        Cursor cursor = qb.query(db(), projection, selection, args, null, null, sort);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        if (table.equals("raw_contacts")) {
            // Each new raw contact gets a fresh contact row here, while Android's provider
            // aggregates raw contacts and may join one to an existing contact.
            row.put("contact_id", db().insert("contacts", "display_name", new ContentValues()));
        } else if (table.equals("data")) {
            Cursor raw = db().rawQuery("select contact_id from raw_contacts where _id = ?",
                    new String[] { row.getAsString("raw_contact_id") });
            long contact = raw.moveToFirst() ? raw.getLong(0) : 0;
            raw.close();
            row.put("contact_id", contact);
            ContentValues change = new ContentValues();
            if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
                String family = row.getAsString(StructuredName.FAMILY_NAME);
                String given = row.getAsString(StructuredName.GIVEN_NAME);
                change.put("display_name", row.containsKey(StructuredName.DISPLAY_NAME)
                        ? row.getAsString(StructuredName.DISPLAY_NAME)
                        : (family == null ? "" : family) + (given == null ? "" : given));
            } else if (Phone.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
                change.put("has_phone_number", 1);
            }
            if (change.size() > 0) {
                db().update("contacts", change, "_id = ?", new String[] { String.valueOf(contact) });
            }
        }
        long id = db().insert(table, null, row);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (table(uri).equals("contacts") && uri.getPathSegments().size() == 2) {
            String[] id = { String.valueOf(ContentUris.parseId(uri)) };
            db().delete("data", "contact_id = ?", id);
            db().delete("raw_contacts", "contact_id = ?", id);
            int n = db().delete("contacts", "_id = ?", id);
            changed(uri);
            return n;
        } else if (table(uri).equals("contacts")) {
            return 0; // the phone deletes nothing for the contacts directory itself
        }
        int n = db().delete(table(uri), selection, args);
        changed(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db().update(table(uri), values, selection, args);
        changed(uri);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike Android's contacts and call log providers, which return
        // the MIME type of the directory or item.
        return null;
    }

    private void changed(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
            resolver.notifyChange(ContactsContract.Data.CONTENT_URI, null);
        }
    }

    /** Adds a contact with a name and its numbers; returns its id. */
    public static long addContact(ContentResolver resolver, String name, String... numbers) {
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", raw);
        v.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        v.put("data1", name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        for (String number : numbers) {
            v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
            v.put("data1", number);
            v.put("data2", Phone.TYPE_MOBILE);
            resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        }
        Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "contact_id" },
                "_id = ?", new String[] { String.valueOf(raw) }, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** Adds a call: type is CallLog.Calls' INCOMING_TYPE, OUTGOING_TYPE or MISSED_TYPE. */
    public static void addCall(ContentResolver resolver, String number, int type, long duration, long date) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        v.put("duration", duration);
        v.put("date", date);
        resolver.insert(CallLog.Calls.CONTENT_URI, v);
    }

    /**
     * Seeds the phone from a data file: "contact,name,number[,number]" and
     * "call,number,type,duration in seconds,minutes ago" lines.
     */
    public static void seed(ContentResolver resolver, File file) throws Exception {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(",");
            if (f[0].equals("contact")) {
                String[] numbers = new String[f.length - 2];
                System.arraycopy(f, 2, numbers, 0, numbers.length);
                addContact(resolver, f[1], numbers);
            } else if (f[0].equals("call")) {
                addCall(resolver, f[1], Integer.parseInt(f[2]), Long.parseLong(f[3]),
                        System.currentTimeMillis() - Long.parseLong(f[4]) * 60000);
            }
        }
    }
}
