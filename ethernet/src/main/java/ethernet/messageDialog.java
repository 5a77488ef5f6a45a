package ethernet;

import ValneTra.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal progress dialog that runs an operation on its own thread and disposes itself when that
 * operation returns or throws. The constructor returns at once.
 */
public class messageDialog {
    JDialog splash;
    private static Component defaultFrm;
    public JProgressBar progressBar=null;
    private boolean enableProgressBar=true;

    public static void setDefault(Component C) {
        defaultFrm = C;
    }

    public messageDialog(Component frm,String ttl,String msg,operation op,boolean enableProgressBar){
        if(frm instanceof Frame)
            splash = new JDialog((Frame)frm,ttl,true);
        else if(frm instanceof Dialog)
            splash = new JDialog((Dialog)frm,ttl,true);
        else if(frm instanceof JPanel)
        {
            // A JPanel has no window to own the dialog, so the owner comes from the component
            // given to setDefault.
            if(defaultFrm instanceof Dialog)
                splash = new JDialog((Dialog)defaultFrm,ttl,true);
            else if(defaultFrm instanceof Frame)
                splash = new JDialog((Frame)defaultFrm,ttl,true);
        }
        this.enableProgressBar = enableProgressBar;

        showMessage(ttl,msg,op);
    }

    private void addComponents(String s)
    {
        JLabel label = new JLabel(s);
        JPanel panel = (JPanel) splash.getContentPane();
        panel.setLayout(new GridBagLayout());
        panel.add(label, Utils.setConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 40, 4, 40), 0, 0));
        //ProgressBar
        if(enableProgressBar)
        {
            progressBar = new JProgressBar();
            progressBar.setPreferredSize(new Dimension(300,20));
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setValue(0);
            // On Mac the bar is not made indeterminate, so it stays at 0 of its 0 to 100 range.
            if(!Utils.isMac())
                progressBar.setIndeterminate(true);
            progressBar.setBounds(0,0,300,20);
            panel.add(progressBar,Utils.setConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,40,8,40),0,0));
        }

        splash.pack();
        splash.setResizable(false);
        Utils.CenterWindow(false,splash.getParent(), splash);
        // The user cannot close the dialog; only the worker thread disposes it.
        splash.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    private void showMessage(final String title, final String txt, final operation op){
        addComponents(txt);
        final Container c = splash.getParent();

        splash.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The operation runs off the caller's thread. Both the normal and the exception path
        // dispose the dialog. On failure the error box is shown first, over the dialog's parent.
        // After a normal end the result string is shown and postOperate runs, on the event thread.
        final Thread t = new Thread() {
            public void run() {
                final boolean success;
                try{
                    success = op.operate();
                }
                catch(Exception e)
                {
                    JOptionPane.showMessageDialog(c, FTAH.gStr("Command error - " + title),FTAH.gStr("Error"),JOptionPane.ERROR_MESSAGE);
                    splash.dispose();
                    return;
                }
                splash.dispose();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        String result = success ? op.getSuccessString() : op.getFailString();
                        if (result != null)
                            JOptionPane.showMessageDialog(c, result, title, success ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
                        op.postOperate();
                    }
                });
            }
        };
        // The operation starts once the modal dialog is open, so it cannot end before the dialog
        // shows; the caller goes on at once.
        splash.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                t.start();
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                splash.setVisible(true);
            }
        });
    }

}
