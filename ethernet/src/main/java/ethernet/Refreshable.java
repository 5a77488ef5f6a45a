package ethernet;

/**
 * A tab of the technician window that reads its values from the modem when it is selected or
 * refreshed.
 */
public interface Refreshable {
    public void LoadValues();
}
