// Stand-in for firebase-storage's UploadTask (firebase-storage is not served here): a finished write of an object.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    /**
     * Holds nothing here, unlike Firebase's snapshot with bytes transferred, total bytes and
     * metadata.
     */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
