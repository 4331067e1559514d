/*
 * Builds one DAO per table from the configs DaoMaster registered. It registers each DAO under an
 * entity class so that the session's generic calls, such as insert(entity), can find the DAO by
 * the entity's class. Each config is cloned so that every session gets its own identity scope;
 * shared configs would make sessions share cached entities.
 */
package db;

import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfoDao;
import com.bluetooth.btcardsdk.greendao.PunchCardRecordInfoDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the two DAOs of one database, each with its own copy of the DaoMaster's config.
 */
public class DaoSession extends AbstractDaoSession {

    private final AuthTokenInfoDao authTokenInfoDao;
    private final PunchCardRecordInfoDao punchCardRecordInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // get returns null if DaoMaster did not register the class, and clone then throws a
        // NullPointerException; the scope is set only on the clone.
        DaoConfig authTokenInfoDaoConfig = daoConfigMap.get(AuthTokenInfoDao.class).clone();
        authTokenInfoDaoConfig.initIdentityScope(type);
        DaoConfig punchCardRecordInfoDaoConfig = daoConfigMap.get(PunchCardRecordInfoDao.class).clone();
        punchCardRecordInfoDaoConfig.initIdentityScope(type);

        authTokenInfoDao = new AuthTokenInfoDao(authTokenInfoDaoConfig, this);
        punchCardRecordInfoDao = new PunchCardRecordInfoDao(punchCardRecordInfoDaoConfig, this);
        registerDao(AuthTokenInfo.class, authTokenInfoDao);
        // The entity class is the key that generic session calls use to pick this DAO.
        registerDao(PunchCardRecord.class, punchCardRecordInfoDao);
    }

    public AuthTokenInfoDao getAuthTokenInfoDao() {
        return authTokenInfoDao;
    }

    public PunchCardRecordInfoDao getPunchCardRecordInfoDao() {
        return punchCardRecordInfoDao;
    }
}
