/*
 * Turns a path under primary external storage into a document id, "primary:" plus the path below
 * the storage root. It then looks for a persisted writable tree permission whose id covers that
 * document id. getDocumentFileUri builds a URI straight from the id, while getDocumentFile walks
 * the tree one folder at a time and creates what is missing. A path outside primary storage, or
 * outside every granted tree, falls back to null or to a plain file.
 */
package com.dorvador.ofdview.tools;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import java.io.File;

/**
 * Reaches files on shared storage through the document trees the user granted the app
 * (Storage Access Framework), and through the plain path where no tree covers them.
 */
public class DocumentsUtils {

    /**
     * The document URI of a path inside a granted tree, or null when no granted tree holds it.
     */
    public static Uri getDocumentFileUri(String path, Context context) {
        if (path == null || context == null) {
            return null;
        }
        String[] tree = findTree(new File(path), context);
        if (tree == null) {
            return null;
        }
        Uri treeUri = Uri.parse(tree[0]);
        // The URI is built even when the document does not exist yet.
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, tree[1]);
    }

    /**
     * The file as a DocumentFile: walked down from the granted tree that holds it, creating a
     * missing last segment as a directory or an empty file; a plain file DocumentFile otherwise.
     */
    public static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        String[] tree = context == null ? null : findTree(file, context);
        if (tree == null) {
            return DocumentFile.fromFile(file);
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(tree[0]));
        String treeDocId = DocumentsContract.getTreeDocumentId(Uri.parse(tree[0]));
        // Tree "primary:Download" with id "primary:Download/a.ofd" leaves "/a.ofd", whose empty
        // first segment is skipped below. For the whole-storage tree "primary:" the rest is
        // "Download/a.ofd".
        String rest = tree[1].substring(treeDocId.length());
        String[] parts = rest.split("/");
        for (int i = 0; i < parts.length && document != null; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            DocumentFile next = document.findFile(parts[i]);
            if (next == null) {
                // Only a missing last segment can become a file; missing folders on the way are
                // created as directories. If a create fails, document becomes null, the loop stops
                // and null is returned.
                boolean last = i == parts.length - 1;
                next = last && !isDirectory ? document.createFile("application/octet-stream", parts[i])
                        : document.createDirectory(parts[i]);
            }
            document = next;
        }
        return document;
    }

    /**
     * {tree URI, document id of the file} for the first granted tree whose document id prefixes
     * the file's, where the file's id is "primary:" plus its path below external storage.
     */
    private static String[] findTree(File file, Context context) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = file.getAbsolutePath();
        if (!path.startsWith(root)) {
            return null;
        }
        String rel = path.substring(root.length());
        // Root "/storage/emulated/0" with path "/storage/emulated/0/Download/a.ofd" gives
        // "primary:Download/a.ofd".
        String docId = "primary:" + (rel.startsWith("/") ? rel.substring(1) : rel);
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri uri = permission.getUri();
            // Read-only grants and single-document URIs are skipped, because the tree has to be
            // walked and written.
            if (!permission.isWritePermission() || !DocumentsContract.isTreeUri(uri)) {
                continue;
            }
            String treeId = DocumentsContract.getTreeDocumentId(uri);
            // A slash is added unless the id ends with ":", so tree "primary:Down" does not cover
            // "primary:Download/a.ofd".
            if (docId.equals(treeId) || docId.startsWith(treeId.endsWith(":") ? treeId : treeId + "/")) {
                return new String[]{uri.toString(), docId};
            }
        }
        return null;
    }
}
