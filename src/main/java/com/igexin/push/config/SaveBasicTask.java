/*
 * Database task queued by scheduleSaveBasic that rewrites ids 1 and 2 from intConfig1 and
 * intConfig2, using the database that DbTask holds.
 */
package com.igexin.push.config;

import com.igexin.push.db.DbTask;

class SaveBasicTask extends DbTask {

    final ConfigStore owner;

    SaveBasicTask(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        this.owner.saveStringConfig(this.database, 1, String.valueOf(PushConfig.intConfig1));
        this.owner.saveStringConfig(this.database, 2, String.valueOf(PushConfig.intConfig2));
    }
}
