/*
 * DbTask whose execute hands the delete to the ConfigStore it was built with.
 */
package com.igexin.push.config;

import com.igexin.push.db.DbTask;

/**
 * Removes row 20, the stored entries.
 */
class SaveCertTask extends DbTask {

    final ConfigStore owner;

    SaveCertTask(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        // database is set only once TaskManager schedules this task.
        this.owner.deleteConfig(this.database, 20);
    }
}
