package android.aldevio.com.gpswoxclientv3.models.tasks

import android.aldevio.com.gpswoxclientv3.models.tasks.responses.TaskPriorities

/**
 * Statuses and priorities are both id/title pairs, so a status is read as a TaskPriorities.
 */
typealias TaskStatus = TaskPriorities
