/*
 * Static helpers for an archive list kept in an SQLite file in the app cache, along with stream
 * copying from content URIs, string hashing and reordering, theme and MIME lookups, an
 * installation id file and RSA signature checking. The archive methods share the static database
 * field. Each one opens it lazily through openDatabase on first use, then reads or writes the
 * "archives" table, and every read goes through queryArchives, which turns rows into ArchiveItem
 * objects. Lookups by path escape the path as an SQL literal before adding it to the query text.
 * getInstallationId writes through writeStringToFile, and verifySignature decodes its key through
 * decodeBase64.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;

import app.logging.Logger;
import e.a.a.model.ArchiveItem;

import f.a.f.d_2;
import f.a.q.c_2;
import f.a.q.f_2;
import f.a.q.g_2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Modifier;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.acra.ACRA;
import org.acra.attachment.AcraContentProvider;

public final class ArchiveUtils {

    public static Context appContext;

    /**
     * Shared handle to the cache database. It is null until openDatabase succeeds and stays null
     * if opening fails, so every caller checks it again after the lazy open.
     */
    public static SQLiteDatabase database;

    /**
     * Copies the whole stream behind uri into file in 1 KB chunks. Returns false if the resolver
     * gives no stream or any exception is thrown. The output file is opened before the null check,
     * so a false result can leave an empty file behind.
     */
    public static boolean copyUriToFile(Context context, Uri uri, File file) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            byte buf[] = new byte[1024];
            if (in == null) {
                return false;
            }
            int len;
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
            return true;
        } catch (Exception e) {
            Log.e("copyToTemp", " " + e.getMessage());
            return false;
        }
    }

    /**
     * Builds a lowercase hex MD5 digest of s, using the platform default charset. Each byte is
     * masked to 0..255 and padded to two digits, for example 0x0A gives "a", which becomes "0a",
     * so the result is always 32 characters. An empty string is returned only when MD5 is
     * unavailable.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs the same split twice, putting characters at odd indexes in front of those at even
     * indexes. For "abcd", the first pass gives "bd" + "ac" = "bdac", and the second gives "dc" +
     * "ba" = "dcba". The length never changes, and null returns null.
     */
    public static String interleaveChars(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder odd = new StringBuilder();
        StringBuilder even = new StringBuilder();

        // loop through each character
        // and put it in odd or even depending on current position
        for (int i = 0; i < str.length(); i++) {
            if (i % 2 == 1) {
                odd.append(str.charAt(i));
            } else {
                even.append(str.charAt(i));
            }
        }
        str = odd.toString() + even.toString();

        odd = new StringBuilder();
        even = new StringBuilder();

        // loop through each character
        // and put it in odd or even depending on current position
        for (int i = 0; i < str.length(); i++) {
            if (i % 2 == 1) {
                odd.append(str.charAt(i));
            } else {
                even.append(str.charAt(i));
            }
        }
        Log.e("encoded", " " + odd.toString() + even.toString());

        return odd.toString() + even.toString();
    }

    /**
     * Returns true when at least one row has exactly this path. The null check is needed because
     * queryArchives returns null, not an empty list, when nothing matches. A null path is turned
     * into the text "null" by String.valueOf.
     */
    public static boolean isArchived(Context context, String path) {
        ArrayList<ArchiveItem> rows = queryArchives(context, " select * from archives where path=" + DatabaseUtils.sqlEscapeString(String.valueOf(path)));
        return rows != null && rows.size() != 0;

    }

    /**
     * Runs the raw SQL q and maps each row by column name into an ArchiveItem. It returns null
     * when the database cannot be opened or the query has no rows, so callers must check for null.
     * The cursor is closed on both paths.
     */
    public static ArrayList<ArchiveItem> queryArchives(Context context, String q) {
        if (database == null)
            openDatabase(context);

        Cursor c = null;
        if (database != null)
            c = database.rawQuery(q, null);

        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            ArrayList<ArchiveItem> rows = new ArrayList<>();
            while (!c.isAfterLast()) {
                ArchiveItem dbItem = new ArchiveItem();

                dbItem.archiveId = c.getInt(c.getColumnIndex("id"));
                dbItem.title = c.getString(c.getColumnIndex("title"));
                dbItem.path = c.getString(c.getColumnIndex("path"));
                dbItem.date = c.getString(c.getColumnIndex("date"));
                dbItem.visitCount = c.getInt(c.getColumnIndex("visitCount"));

                rows.add(dbItem);
                c.moveToNext();
            }
            closeQuietly(c);
            return rows;
        } else {
            closeQuietly(c);
            return null;
        }

    }

    /**
     * Returns the lowercased text after the last dot anywhere in the string, so "a/b.Tar.GZ" gives
     * "gz". A string with no dot gives "".
     */
    public static String getFileExtension(String url) {
        int endIndex = url.lastIndexOf(".");
        if (endIndex == -1) {
            return ("");  // No '.'
        } else {
            return url.substring(endIndex + 1, url.length()).toLowerCase(Locale.getDefault());
        }
    }

    /**
     * Writes title, path, date and visitCount back to the row whose id equals archiveId. The id
     * itself is never changed. If no row matches, nothing is inserted, and if the database cannot
     * be opened, the call does nothing.
     */
    public static void updateArchive(Context context, ArchiveItem dbItem) {
        ContentValues cv = new ContentValues();
        cv.put("title", dbItem.title);
        cv.put("path", dbItem.path);
        cv.put("date", dbItem.date);
        cv.put("visitCount", dbItem.visitCount);
        String[] whereArgs = {dbItem.archiveId + ""};

        if (database == null)
            openDatabase(context);


        if (database != null)
            database.update("archives", cv, "id=?", whereArgs);

    }

    /**
     * The date column is compared as stored values, and rows with equal dates keep a stable order
     * through the id tie-break.
     */
    public static ArrayList<ArchiveItem> getArchivesByDate(Context context) {
        return queryArchives(context, "select * from archives ORDER BY date asc, id asc");
    }

    public static ArrayList<ArchiveItem> getArchivesByTitle(Context context) {
        return queryArchives(context, "select * from archives ORDER BY title asc");
    }


    /**
     * Returns the first row with this path, or null when there is none.
     */
    public static ArchiveItem getArchiveByPath(Context context, String path) {
        ArrayList<ArchiveItem> dbItems = queryArchives(context, " select * from archives where path=" + DatabaseUtils.sqlEscapeString(String.valueOf(path)));
        if (dbItems != null && dbItems.size() >= 1)
            return dbItems.get(0);
        return null;
    }

    /**
     * Checks that each class can be built by reflection through a public no-args constructor. It
     * rejects interfaces, abstract classes, non-static nested classes, and classes whose no-args
     * constructor is missing or not public, since getConstructor finds only public ones. It throws
     * on the first class that fails, and an empty argument list passes.
     */
    public static void requireInstantiable(Class<?>... clazzes) throws f.a.f.a_2 {
        for (Class<?> clazz : clazzes) {
            if (clazz.isInterface()) throw new f.a.f.a_2("Expected class, but found interface " + clazz.getName() + ".");
            if (Modifier.isAbstract(clazz.getModifiers())) throw new f.a.f.a_2("Class " + clazz.getName() + " cannot be abstract.");
            if (clazz.getEnclosingClass() != null && !Modifier.isStatic(clazz.getModifiers())) throw new f.a.f.a_2("Class " + clazz.getName() + " has to be static.");
            try {
                clazz.getConstructor();
            } catch (NoSuchMethodException e) {
                throw new f.a.f.a_2("Class " + clazz.getName() + " is missing a no-args Constructor.", e);
            }
        }
    }

    /**
     * Opens or creates db.db in the cache directory and replaces the shared handle. A failure is
     * only logged and leaves database as it was, which is null on first use.
     */
    public static void openDatabase(Context context) {
        File sqlFile = new File(context.getCacheDir().getAbsolutePath() + File.separator + "db.db");
        sqlFile.setReadable(true);
        sqlFile.setWritable(true);
        try {
            database = SQLiteDatabase.openOrCreateDatabase(sqlFile, null);
        } catch (Exception e) {
            Log.e("db open error", "" + e.getMessage());
        }
    }

    /**
     * Reads the entire content into memory in 8 KB chunks. Unlike copyUriToFile, it throws
     * FileNotFoundException when the resolver gives no stream and passes read errors on to the
     * caller.
     */
    public static byte[] readUriBytes(Context context, Uri uri) throws IOException {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null)
                throw new FileNotFoundException("Could not open " + uri.toString());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    /**
     * Resolves a theme attribute to the resource it refers to. The result is 0 when the attribute
     * is unset or is not a reference. The TypedArray is recycled before returning.
     */
    public static int getThemeResourceId(Context context, int themeAttributeId) {
        Resources.Theme theme = context.getTheme();
        int[] resResult = new int[]{themeAttributeId};

        TypedArray typedArray = theme.obtainStyledAttributes(resResult);

        int resourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return resourceId;
    }

    /**
     * Content URIs are asked of the resolver. Every other scheme is handed to
     * AcraContentProvider.b.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (uri.getScheme().equals("content")) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            mimeType = AcraContentProvider.b(uri);
        }
        return mimeType;
    }

    /**
     * Ignores null and swallows any IOException from close, so it can be used in cleanup paths
     * without adding exceptions.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;

        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * On first call this creates the id file holding a random UUID, then reads the value back
     * through f_2. Holding the lock on c_2.class stops two callers that share that lock from both
     * creating the file. On failure a fixed message string is returned in place of an id.
     */
    public static String getInstallationId(Context context) {
        synchronized (c_2.class) {
            final File installationFile = new File(context.getFilesDir(), "ACRA-INSTALLATION");
            try {
                if (!installationFile.exists()) {
                    final String id = UUID.randomUUID().toString();
                    writeStringToFile(installationFile, id);
                }
                return new f_2(installationFile).a();
            } catch (IOException | RuntimeException e) {
                ACRA.log.b(ACRA.LOG_TAG, "Couldn't retrieve InstallationId for " + context.getPackageName(), e);
                return "Couldn't retrieve InstallationId";
            }
        }
    }

    /**
     * A failed delete is only logged and never throws.
     */
    public static void deleteFile(File file) {
        if (!file.delete()) {
            ACRA.log.e(ACRA.LOG_TAG, "Could not delete file: " + file);
        }
    }

    public static String getDisplayName(Context context, Uri uri) {
        String name = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (name == null) {
            name = uri.getPath();
            int cut = name.lastIndexOf('/');
            if (cut != -1) {
                name = name.substring(cut + 1);
            }
        }
        return name;
    }

    /**
     * Replaces the file's contents with text encoded as UTF-8. The flush makes write errors
     * surface before the close, and the writer is closed even when writing fails.
     */
    public static void writeStringToFile(File file, String text) throws IOException {
        final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(text);
            writer.flush();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Returns the first entry of config.D whose runtime class is clazz or a subclass of it, so the
     * order of D decides which one wins. Returns null when there is no match.
     */
    @SuppressWarnings("unchecked")
    public static <T extends d_2> T findInstance(f.a.f.f_2 config, Class<T> clazz) {
        for (d_2 sender : config.D) {
            if (clazz.isAssignableFrom(sender.getClass())) {
                return (T) sender;
            }
        }
        return null;
    }

    /**
     * Retrieve a SystemService and throw {@link g_2} if not found.
     *
     * @param context Context
     * @param name    SystemService name.
     * @return Retrieved SystemService.
     * @throws g_2 if the SystemService is null.
     */
    public static Object getSystemServiceOrThrow(Context context, String name) throws g_2 {
        Object service = context.getSystemService(name);

        if (service == null) {
            throw new g_2("Unable to load SystemService " + name);
        }

        return service;
    }

    /**
     * Math.random() is below 1, so the product is below 10 and floor gives 0 through 9.
     */
    public static int randomDigit() {
        return (int) Math.floor((Math.random() * 10));
    }

    /**
     * Divides milliseconds since the epoch down to whole seconds and narrows the result to int.
     */
    public static int currentTimeSeconds() {
        return (int) (Calendar.getInstance().getTimeInMillis() / 1000);
    }

    /**
     * Flag 0 is Base64.DEFAULT. Malformed input makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static byte[] decodeBase64(String encoded) {
        return Base64.decode(encoded, 0);
    }

    /**
     * Base64 text of the X.509-encoded public key that verifySignature checks against. It is
     * decoded on every call.
     */
    private static final String KEY;

    static {
        KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALCRcazTMcbOko2Eczit0ef5vMLCdpMsTxY4vv5Sw8Zp" +
                "pkeZ2wmoSDhX9vmEs6uSl+5wS/mNwiMDniE0F1g4hbcCAwEAAQ==";
    }

    /**
     * Checks a SHA1withRSA signature over response against KEY. It returns false when the
     * signature does not match. A bad key spec is logged and rethrown as IllegalArgumentException.
     * A missing algorithm, a rejected key or a malformed signature becomes a RuntimeException.
     */
    public static boolean verifySignature(final byte[] response, final byte[] signature) {

        final byte[] keyBytes = decodeBase64(KEY);
        final PublicKey publicKey;
        final KeyFactory keyFactory;
        final Signature sig;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(
                    new X509EncodedKeySpec(keyBytes));
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (final InvalidKeySpecException e) {
            Logger.error("LicenseChecker", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }

        try {
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(response);
            return sig.verify(signature);
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (final InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (final SignatureException e) {
            throw new RuntimeException(e);
        }
    }

}
