/*
 * Builds a session that holds one ImageThumbnailDao. It clones the master's DaoConfig, so the
 * identity scope chosen for this session leaves the shared config untouched, and then registers
 * the DAO under the ImageThumbnail entity class.
 */
package com.evrorex.vibeplayerfree.data;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig imageThumbnailDaoConfig;

    private final ImageThumbnailDao imageThumbnailDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null if the master never registered ImageThumbnailDao, and clone would then
        // throw.
        imageThumbnailDaoConfig = daoConfigMap.get(ImageThumbnailDao.class).clone();
        imageThumbnailDaoConfig.initIdentityScope(type);

        imageThumbnailDao = new ImageThumbnailDao(imageThumbnailDaoConfig, this);

        registerDao(ImageThumbnail.class, imageThumbnailDao);
    }
    
}
