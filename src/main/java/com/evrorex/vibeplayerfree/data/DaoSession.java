package com.evrorex.vibeplayerfree.data;

import java.util.Map;

import unnamed.e90;
import unnamed.f90;
import unnamed.q80;
import unnamed.s80;
import unnamed.w80;

public class DaoSession extends s80 {

    private final f90 imageThumbnailDaoConfig;

    private final ImageThumbnailDao imageThumbnailDao;

    public DaoSession(w80 db, e90 type, Map<Class<? extends q80<?, ?>>, f90>
            daoConfigMap) {
        super(db);

        // The config is cloned so each session gets its own copy with its own identity scope type,
        // leaving the master's shared config untouched.
        imageThumbnailDaoConfig = daoConfigMap.get(ImageThumbnailDao.class).clone();
        imageThumbnailDaoConfig.c(type);

        imageThumbnailDao = new ImageThumbnailDao(imageThumbnailDaoConfig, this);

        // Registers the DAO by entity class so generic session calls can route ImageThumbnail
        // objects to it.
        f(ImageThumbnail.class, imageThumbnailDao);
    }
    
}
