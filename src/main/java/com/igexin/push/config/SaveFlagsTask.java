/*
 * Database task queued by scheduleSaveFlags that writes nearly every PushConfig value in one run.
 * Plain ids are written as text, and ids 21 and 22 as blobs encrypted with CoreState.cryptKey, the
 * same key load decrypts with.
 */
package com.igexin.push.config;

import com.igexin.lib.base.crypto.CryptoUtils;
import com.igexin.push.core.CoreState;
import com.igexin.push.db.DbTask;

class SaveFlagsTask extends DbTask {

    final ConfigStore owner;

    SaveFlagsTask(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        this.owner.saveStringConfig(this.database, 4, String.valueOf(PushConfig.boolConfig4));
        this.owner.saveStringConfig(this.database, 5, String.valueOf(PushConfig.boolConfig5));
        this.owner.saveStringConfig(this.database, 6, String.valueOf(PushConfig.boolConfig6));
        this.owner.saveStringConfig(this.database, 7, String.valueOf(PushConfig.boolConfig7));
        this.owner.saveStringConfig(this.database, 8, String.valueOf(PushConfig.boolConfig8));
        this.owner.saveStringConfig(this.database, 9, String.valueOf(PushConfig.boolConfig9));
        this.owner.saveStringConfig(this.database, 10, String.valueOf(PushConfig.boolConfig10));
        this.owner.saveStringConfig(this.database, 11, String.valueOf(PushConfig.boolConfig11));
        this.owner.saveStringConfig(this.database, 12, String.valueOf(PushConfig.longConfig12));
        this.owner.saveStringConfig(this.database, 13, String.valueOf(PushConfig.boolConfig13));
        this.owner.saveStringConfig(this.database, 14, String.valueOf(PushConfig.boolConfig14));
        this.owner.saveStringConfig(this.database, 15, String.valueOf(PushConfig.intConfig15));
        // Id 3 is written here and id 16 is not; id 16 is written only by SaveIntervalTask and
        // ConfigStore.save.
        this.owner.saveStringConfig(this.database, 3, String.valueOf(PushConfig.longConfig3));
        this.owner.saveStringConfig(this.database, 17, String.valueOf(PushConfig.boolConfig17));
        this.owner.saveStringConfig(this.database, 18, String.valueOf(PushConfig.boolConfig18));
        this.owner.saveStringConfig(this.database, 19, String.valueOf(PushConfig.boolConfig19));
        // getBytes here and new String in load both use the platform default charset, so the text
        // survives the round trip. A null stringConfig21 or stringConfig22 throws on getBytes
        // instead of being stored, and the rows after it, including id 23, are then not written.
        this.owner.saveBlobConfig(this.database, 21, CryptoUtils.encrypt(PushConfig.stringConfig21.getBytes(), CoreState.cryptKey));
        this.owner.saveBlobConfig(this.database, 22, CryptoUtils.encrypt(PushConfig.stringConfig22.getBytes(), CoreState.cryptKey));
        this.owner.saveStringConfig(this.database, 23, String.valueOf(PushConfig.boolConfig23));
    }
}
