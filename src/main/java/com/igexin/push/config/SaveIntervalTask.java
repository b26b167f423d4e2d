/*
 * Database task queued by scheduleSaveInterval that rewrites id 16 from PushConfig.intConfig16 as
 * text.
 */
package com.igexin.push.config;

import com.igexin.push.db.DbTask;

class SaveIntervalTask extends DbTask {

    final ConfigStore owner;

    SaveIntervalTask(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        this.owner.saveStringConfig(this.database, 16, String.valueOf(PushConfig.intConfig16));
    }
}
