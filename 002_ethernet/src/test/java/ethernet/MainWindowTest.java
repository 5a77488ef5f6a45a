package ethernet;

import java.util.concurrent.Callable;

import org.junit.Test;

public class MainWindowTest extends ModemTest {

    @Test
    public void mainWindowReachesOperationalThenFallsBackToDisconnected() throws Exception {
        final frmADIEthernet frame = new frmADIEthernet();
        waitFor("operational with rates", 30000, new Callable<Boolean>() {
            public Boolean call() {
                return texts(frame).contains("Operational") && texts(frame).contains("8000")
                        && texts(frame).contains("1024") && texts(frame).contains("*Off");
            }
        });
        stopModem();
        waitFor("disconnected", 90000, new Callable<Boolean>() {
            public Boolean call() {
                return texts(frame).contains("Disconnected");
            }
        });
    }
}
