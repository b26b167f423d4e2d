/*
 * Database task queued by scheduleSaveRetry that rewrites id 15 from PushConfig.intConfig15 as
 * text.
 */
package com.igexin.push.config;

import com.igexin.push.db.DbTask;

class SaveRetryTask extends DbTask {

    final ConfigStore owner;

    SaveRetryTask(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        this.owner.saveStringConfig(this.database, 15, String.valueOf(PushConfig.intConfig15));
    }
}
