/*
 * Database task queued by scheduleSaveCount that rewrites id 3 from PushConfig.longConfig3 as
 * text, or as "null" when unset.
 */
package com.igexin.push.config;

import com.igexin.push.db.DbTask;

class SaveCountTask extends DbTask {

    final ConfigStore owner;

    SaveCountTask(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        this.owner.saveStringConfig(this.database, 3, String.valueOf(PushConfig.longConfig3));
    }
}
