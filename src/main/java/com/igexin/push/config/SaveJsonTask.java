/*
 * Database task queued by scheduleSaveJson that serializes the entry set with EntryParser,
 * encrypts it with CoreState.cryptKey and writes it as the id 20 blob. A null entry set writes
 * nothing, so any existing row stays in place.
 */
package com.igexin.push.config;

import com.igexin.lib.base.crypto.CryptoUtils;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.handler.EntryParser;
import com.igexin.push.db.DbTask;

class SaveJsonTask extends DbTask {

    final ConfigStore owner;

    SaveJsonTask(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        if (PushConfig.entryConfig20 != null) {
            this.owner.saveBlobConfig(this.database, 20, CryptoUtils.encrypt(EntryParser.getInstance().toJsonString(PushConfig.entryConfig20).getBytes(), CoreState.cryptKey));
        }
    }
}
