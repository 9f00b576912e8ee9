// Stand-in for firebase-storage's FileDownloadTask (firebase-storage is not served here): a finished copy of an object to a file.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    /**
     * Empty; Firebase Storage's snapshot reports bytes transferred and total.
     */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
