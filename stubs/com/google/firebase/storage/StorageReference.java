// Stand-in for firebase-storage's StorageReference (firebase-storage is not served here): the path of one object file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder out = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) continue;
            if (segment.equals("..")) throw new IllegalArgumentException("No '..' in storage paths: " + pathString);
            if (out.length() > 0) out.append('/');
            out.append(segment);
        }
        return new StorageReference(out.toString());
    }

    /** A file: Uri of the stored object. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(StorageException.notFound());
    }

    public Task<StorageMetadata> getMetadata() {
        File file = file();
        return file.isFile() ? Tasks.forResult(new StorageMetadata(file.lastModified()))
                : Tasks.forException(StorageException.notFound());
    }

    /** Copies the stored object to {@code destinationFile}. */
    public FileDownloadTask getFile(File destinationFile) {
        // Copies at once on the calling thread, while Firebase downloads in the background and
        // completes the task later.
        File file = file();
        if (!file.isFile()) return new FileDownloadTask(Tasks.forException(StorageException.notFound()));
        try {
            Files.copy(file.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.forException(new StorageException(e.toString())));
        }
    }

    /** Stores {@code bytes} as the object, replacing what was there. */
    public UploadTask putBytes(byte[] bytes) {
        // Writes at once on the calling thread, while Firebase uploads in the background and
        // completes the task later.
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(new StorageException(e.toString())));
        }
    }

    private File file() {
        return new File(FirebaseStorage.folder(), path);
    }
}
