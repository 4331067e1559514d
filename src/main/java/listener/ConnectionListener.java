package listener;

/**
 * The screens that list scanned readers (getFirmInfoListActivity, SettingFirmwareListActivity,
 * SetReadNameListActivity, ReaderKeyboardListActivity, SelectOpenActivity) hand themselves to
 * ReaderListAdapter as this type. It has no methods: each screen handles a row tap through the
 * ListView's own item click listener.
 */
public interface ConnectionListener {
}
