package ethernet;

import ValneTra.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal About box of the main window: the modem's identity (tabAbout) and an OK button. The
 * constructor shows it and returns once it is closed.
 */
public class ETHAboutBox extends JDialog {
    private JButton btnOK = new JButton();

    public ETHAboutBox(Frame parent) {
        super(parent, Resources.getString("AboutTitle"), true);
        btnOK.setText(Resources.getString("btnOK"));
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel pnlButtons = new JPanel();
        pnlButtons.add(btnOK);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new tabAbout(false), BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        pack();
        setResizable(false);
        Utils.CenterWindow(parent, this);
        setVisible(true);
    }
}
