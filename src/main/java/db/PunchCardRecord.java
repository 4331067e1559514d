/*
 * Mutable holder with no checks of its own. Both constructors and every setter accept null for
 * each reference field. punchState defaults to false when the no-argument constructor is used.
 * Records are meant to be written and read through PunchCardRecordInfoDao.
 */
package db;

/**
 * One punch: the reader's name and address, the punch time (PUNCH_DATA) and whether it succeeded.
 * Stored by PunchCardRecordInfoDao in table PUNCH_CARD_RECORD_INFO.
 */
public class PunchCardRecord {
    /**
     * Long rather than long so that null can mean no key has been assigned yet.
     */
    private Long id;
    private String readerName;
    private String readerAddress;
    private String punchData;
    private boolean punchState;
    /**
     * Free text kept with the punch; nothing requires it to be set, even when punchState is false.
     */
    private String punchDescribe;

    public PunchCardRecord() {
    }

    public PunchCardRecord(Long id, String readerName, String readerAddress, String punchData, boolean punchState, String punchDescribe) {
        this.id = id;
        this.readerName = readerName;
        this.readerAddress = readerAddress;
        this.punchData = punchData;
        this.punchState = punchState;
        this.punchDescribe = punchDescribe;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReaderName() {
        return readerName;
    }

    public void setReaderName(String readerName) {
        this.readerName = readerName;
    }

    public String getReaderAddress() {
        return readerAddress;
    }

    public void setReaderAddress(String readerAddress) {
        this.readerAddress = readerAddress;
    }

    public String getPunchData() {
        return punchData;
    }

    public void setPunchData(String punchData) {
        this.punchData = punchData;
    }

    /**
     * Named getX rather than isX, which matches the property name punchState.
     */
    public boolean getPunchState() {
        return punchState;
    }

    public void setPunchState(boolean punchState) {
        this.punchState = punchState;
    }

    public String getPunchDescribe() {
        return punchDescribe;
    }

    public void setPunchDescribe(String punchDescribe) {
        this.punchDescribe = punchDescribe;
    }
}
