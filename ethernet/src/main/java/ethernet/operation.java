package ethernet;

/**
 * Work run by messageDialog on its own thread. The dialog then shows the success or fail string
 * (when not null) and calls postOperate on the event thread.
 */
public interface operation {
    public boolean operate();

    public void postOperate();

    public String getSuccessString();

    public String getFailString();
}
