/*
 * A modal Swing dialog for flashing a device image, either from a file or URL the user picks or
 * from a bundled resource that restores factory settings. Construction builds the panels, fills
 * the path field with the first ".img" file found in the working directory, and then shows the
 * dialog. The upgrade and restore buttons each ask for confirmation and then pass an operation
 * object to messageDialog. That object's operate callback runs upgradeOperation or
 * loadDefaultOperation, and its postOperate callback hands the resulting flashErrorMessage to
 * finalMessage. Both operations drive flashImageEx and store its success state for getSuccess.
 */
package ethernet;

import ValneTra.Utils;
import ValneTra.flashException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class flashDialog extends JDialog {
    private static final String strImageSubDir = "";
    /**
     * Looked up once, when the class is initialised, and shared by the dialog title and every
     * message box.
     */
    private static final String upgradeTitle = Resources.getString("SWUpgrade");
    private final int CRCLINENO = 4;
    /**
     * Relative to the process working directory, so the default image is searched for where the
     * program was started, not where the class lives.
     */
    private File fileCurrentDir = new java.io.File(".");
    /**
     * strAddressFinal holds the trimmed path-field text that was read when the latest operation
     * started.
     */
    private String strCurrentDir, strImageFileName, strAddressFinal;
    private File fileCurrentDirectory;
    private JLabel lblMsg = new JLabel();
    private JLabel lblLocation = new JLabel();
    private JButton btnBrowse = new JButton();
    private JButton btnUpgrade = new JButton();
    private JButton btnRestore = new JButton();
    private JButton btnCancel = new JButton();
    private JLabel lblFactoryMessage = new JLabel();
    private JPanel pnlUpgrade = new JPanel();
    private JPanel pnlLog = new JPanel();
    private JPanel pnlFromFile = new JPanel();
    private JPanel pnlFactorySetting = new JPanel();
    private JPanel pnlContent = new JPanel();
    /**
     * The editable path field; its trimmed text at upgrade time is what gets flashed, so the user
     * may type a path or URL instead of browsing.
     */
    private JTextField log = new JTextField(25);
    /**
     * Copied from the flashImageEx in each operation's finally block, so it keeps the last
     * attempt's state even when flashing threw.
     */
    private int flashSuccess;
    //
    // constants
    //
    private static final int FE_NO_EXCEPTION = 0;    // no exception
    /**
     * Used for every flashException, not only header errors; finalMessage then shows the text
     * mapped from the exception's errorCode.
     */
    private static final int FE_HEADER_EXCEPTION = 1;    // header invalid
    private static final int FE_OTHER_EXCEPTION = 2;    // other information in exception
    //
    public messageDialog messageDlg;
    /**
     * Lowercase on purpose: getExtension lowercases what it returns, so "fw.IMG" also matches.
     */
    public static final String IMAGE = "img";

    /**
     * Standard constructor for a Swing Dialog.
     */
    public flashDialog(Dialog parent) {
        // The true argument makes the dialog modal; both constructors differ only in the parent
        // type.
        super(parent, true);
        Init();
    }

    public flashDialog(Frame parent) {
        super(parent, true);
        Init();
    }

    /**
     * Order matters: the sub-panels must exist before addContentPanel places them, and
     * setDialogAttributes must run last because it packs and then shows the modal dialog, which
     * blocks the constructor until the dialog closes.
     */
    private void Init() {
        setTexts();
        setFileVars();
        addListeners();
        addFromFilePanel();
        addFactorySettingPanel();
        addContentPanel();
        setDialogAttributes();
    }

    private void setTexts() {
        lblLocation.setText(Resources.getString("lblLocation"));
        btnBrowse.setText(Resources.getString("btnBrowse"));
        btnUpgrade.setText(Resources.getString("btnUpgrade"));
        btnRestore.setText(Resources.getString("btnRestore"));
        btnCancel.setText(Resources.getString("btnCancel"));
        lblMsg.setText(Resources.getString("lblFlashMsg"));
        lblFactoryMessage.setText(Resources.getString("lblFactoryMsg"));
    }

    /**
     * Method for setting dialog attributes for size, title and such.
     */
    private void setDialogAttributes() {
        // Packing first gives the dialog its real size, which centring relies on.
        pack();
        Utils.CenterWindow(getParent(), this);
        setResizable(false);
        setTitle(upgradeTitle);
        setModal(true);
        // For a modal dialog this call returns only after the dialog is hidden or disposed.
        setVisible(true);
    }

    private void setFileVars() {
        try {
            // Canonicalising "." turns it into an absolute directory path, so the chooser and the
            // default file path do not depend on later changes of the working directory.
            strCurrentDir = fileCurrentDir.getCanonicalPath();
        }
        catch (Exception e) {
        }

        strCurrentDir += strImageSubDir;
        strImageFileName = getFirstFile(IMAGE);
        // When no ".img" file exists, the name is empty, so the path ends in "/" and
        // canonicalising it shows just the directory, e.g. "/home/u/" becomes "/home/u".
        setFileName(new java.io.File(strCurrentDir + "/" + strImageFileName));
    }

    private void addListeners() {
        btnBrowse.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        browseFiles();
                    }
                }
        );
        btnUpgrade.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        performUpgrade();
                    }
                }
        );
        btnRestore.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        loadDefault();
                    }
                }
        );
        btnCancel.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Cancel closes the dialog without starting any flash operation.
                        dispose();
                    }
                }
        );
    }

    private void addFromFilePanel() {
        addLogPanel();
        pnlFromFile.setLayout(new BorderLayout());
        pnlFromFile.add(pnlLog, BorderLayout.WEST);
        pnlUpgrade.add(btnUpgrade);
        pnlFromFile.add(pnlUpgrade, BorderLayout.SOUTH);
        pnlFromFile.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), " " + Resources.getString("FromFileMsg")));
    }

    private void addContentPanel() {
        // Reuses the dialog's own content pane, replacing the JPanel created at field
        // initialisation.
        pnlContent = (JPanel) getContentPane();
        pnlContent.setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(5, 10, 5, 10);
        pnlContent.add(pnlFromFile, g);
        g.gridx = 0;
        g.gridy = 1;
        pnlContent.add(pnlFactorySetting, g);
        g.gridx = 0;
        g.gridy = 2;
        // The large left inset pushes Cancel to the right, because every cell in this column is
        // anchored WEST.
        g.insets = new Insets(5, 215, 5, 10);
        pnlContent.add(btnCancel, g);
    }

    private void addLogPanel() {
        log.setMargin(new Insets(5, 5, 5, 5));
        log.setEditable(true);
        pnlLog.setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        // Spanning three columns lets the message run above the label, the text field and the
        // Browse button.
        g.gridwidth = 3;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(10, 10, 10, 10);
        pnlLog.add(lblMsg, g);
        g.gridx = 0;
        g.gridy = 1;
        g.gridwidth = 1;
        g.insets = new Insets(5, 10, 5, 10);
        pnlLog.add(lblLocation, g);
        g.gridx = 1;
        g.gridy = 1;
        pnlLog.add(log, g);
        g.gridx = 2;
        g.gridy = 1;
        pnlLog.add(btnBrowse, g);
    }

    private void addFactorySettingPanel() {
        pnlFactorySetting.setBorder(
                BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(),
                        Resources.getString("FactorySettings"))
        );
        pnlFactorySetting.setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(10, 5, 10, 15);
        pnlFactorySetting.add(lblFactoryMessage, g);
        g.gridx = 1;
        g.gridy = 0;
        g.anchor = GridBagConstraints.EAST;
        g.insets = new Insets(10, 20, 10, 5);
        pnlFactorySetting.add(btnRestore, g);
    }

    /**
     * Only OK counts as consent. Cancel, or closing the warning box, is taken as refusal.
     */
    private boolean initialMessage() {
        // Only an explicit OK returns true; any other result of the warning box counts as refusal.
        if (Utils.WarningBox(this, Resources.getString("InitailMessage"),
                upgradeTitle, JOptionPane.WARNING_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Only success disposes the dialog; on errors it stays open so the user can change the path
     * and retry. A code outside the three constants shows nothing.
     */
    public void finalMessage(flashErrorMessage fe) {
        switch (fe.getfe()) {
            case FE_NO_EXCEPTION:
                Utils.MessageBox(this, Resources.getString("SWUpgradeDone"), upgradeTitle, JOptionPane.INFORMATION_MESSAGE);
                this.dispose();
                break;
            case FE_OTHER_EXCEPTION:
                // An empty message comes from FlashUpgrade returning false or from an exception
                // whose message was null, so a generic flash error text is shown instead.
                Utils.MessageBox(this, "".equals(fe.geterrMsg()) ? Resources.getString("FlashException") : fe.geterrMsg(),
                        upgradeTitle, JOptionPane.ERROR_MESSAGE);
                break;
            case FE_HEADER_EXCEPTION:
                Utils.MessageBox(this, fe.geterrMsg(), upgradeTitle, JOptionPane.ERROR_MESSAGE);
                break;
        }
    }

    public void browseFiles() {
        JFileChooser fc = new JFileChooser(strCurrentDir);
        // Read straight after construction, so this is the chooser's starting directory and not
        // the one the user ends up in.
        fileCurrentDirectory = fc.getCurrentDirectory();
        fc.setDialogTitle(Resources.getString("OpenTitle"));
        // Added as a choosable filter, so the chooser's default accept-all filter can still be
        // selected.
        fc.addChoosableFileFilter(new FlashImageFilter(this));

        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            java.io.File fileChooseFile = fc.getSelectedFile();
            setFileName(fileChooseFile);
        }
    }

    /**
     * The field shows the canonical form of the file; if resolving it throws, the field keeps its
     * previous text.
     */
    private void setFileName(java.io.File file) {
        try {
            log.setText(file.getCanonicalPath());
        }
        catch (Exception e) {
        }
    }

    //Restores the factory image after confirmation.
    public void loadDefault() {
        // Declining the warning closes the whole dialog instead of just cancelling this action.
        if (!initialMessage()) {
            this.dispose();
            return;
        }
        // operate always reports true; the real outcome travels in errorMessage and is shown by
        // postOperate, which is why both status strings are null.
        operation o = new operation() {
            flashErrorMessage errorMessage;

            public boolean operate() {
                errorMessage = loadDefaultOperation();
                return true;
            }

            public void postOperate() {
                finalMessage(errorMessage);
            }

            public String getSuccessString() {
                return null;
            }

            public String getFailString() {
                return null;
            }
        };

        messageDlg = new messageDialog(this, upgradeTitle, Resources.getString("OperationInProgress"), o, true);
    }

    /**
     * Returns FE_NO_EXCEPTION when FlashUpgrade reports success and FE_OTHER_EXCEPTION with an
     * empty message when it returns false. A flashException maps its errorCode 1 to 13 to a
     * specific text, with any other code getting the generic header text. A path that is neither
     * an existing file nor a valid URL fails here with MalformedURLException, which the
     * IOException branch reports.
     */
    public flashErrorMessage upgradeOperation() {
        strAddressFinal = log.getText().trim();
        int fe = FE_NO_EXCEPTION;
        String errMsg = "";
        // The true flag turns on flashImageEx's annex type check.
        flashImageEx image = new flashImageEx(this, true);
        try {
            if (image.FlashUpgrade(strAddressFinal))
                fe = FE_NO_EXCEPTION;
            else
                fe = FE_OTHER_EXCEPTION;
        }
        catch (flashException fle) {
            fe = FE_HEADER_EXCEPTION;
            switch (fle.errorCode) {
                case 1:
                    errMsg = Resources.getString("FeImageReadError");
                    break;
                case 2:
                    errMsg = Resources.getString("FeImageEntryInvalid");
                    break;
                case 3:
                    errMsg = Resources.getString("FeTransmissionError");
                    break;
                case 4:
                    errMsg = Resources.getString("FeTestModeError");
                    break;
                case 5:
                    errMsg = Resources.getString("FePermanentBlockReadError");
                    break;
                case 6:
                    errMsg = Resources.getString("FeDynamicBlockReadError");
                    break;
                case 7:
                    errMsg = Resources.getString("FeNotLanImage");
                    break;
                case 8:
                    errMsg = Resources.getString("FeIncompatibleImage");
                    break;
                case 9:
                    errMsg = Resources.getString("FeAnnexTypeReadError");
                    break;
                case 10:
                    errMsg = Resources.getString("FeAnnexTypeMismatch");
                    break;
                case 11:
                    errMsg = Resources.getString("FeCrcReadError");
                    break;
                case 12:
                    errMsg = Resources.getString("FeCrcCheckError");
                    break;
                case 13:
                    errMsg = Resources.getString("FeImageSelfCheckError");
                    break;
                default:
                    errMsg = Resources.getString("HeaderException");
            }
        }
        catch (IOException je) {
            fe = FE_OTHER_EXCEPTION;
            errMsg = Resources.getString("FeIoException");
        }
        catch (Exception e) {
            fe = FE_OTHER_EXCEPTION;
            // Normalised to "" so finalMessage can fall back to its generic text instead of
            // showing null.
            errMsg = e.getMessage();
            if (errMsg == null)
                errMsg = "";
        }
        finally {
            // Runs in finally so the temp file made for URL sources is deleted and partial
            // progress is recorded, even after an exception.
            flashSuccess = image.getSuccess();
            image.deleteTempFile();
        }
        return new flashErrorMessage(fe, errMsg);

    }

    /**
     * Uses the same result mapping as upgradeOperation, but always flashes a bundled image through
     * the URL overload of FlashUpgrade, which first copies it to a temp file. The path field is
     * read but does not affect what gets flashed.
     */
    public flashErrorMessage loadDefaultOperation() {
        strAddressFinal = log.getText().trim();
        int fe = FE_NO_EXCEPTION;
        String errMsg = "";
        flashImageEx image = new flashImageEx(this, true);
        try {
            // A relative name passed to getResource is resolved within this class's package, so
            // the image must be packaged beside flashDialog.
            if (image.FlashUpgrade(getClass().getResource("1.72_LAN_42E2EA53.img")))
                fe = FE_NO_EXCEPTION;
            else
                fe = FE_OTHER_EXCEPTION;
        }
        catch (flashException fle) {
            fe = FE_HEADER_EXCEPTION;
            switch (fle.errorCode) {
                case 1:
                    errMsg = Resources.getString("FeImageReadError");
                    break;
                case 2:
                    errMsg = Resources.getString("FeImageEntryInvalid");
                    break;
                case 3:
                    errMsg = Resources.getString("FeTransmissionError");
                    break;
                case 4:
                    errMsg = Resources.getString("FeTestModeError");
                    break;
                case 5:
                    errMsg = Resources.getString("FePermanentBlockReadError");
                    break;
                case 6:
                    errMsg = Resources.getString("FeDynamicBlockReadError");
                    break;
                case 7:
                    errMsg = Resources.getString("FeNotLanImage");
                    break;
                case 8:
                    errMsg = Resources.getString("FeIncompatibleImage");
                    break;
                case 9:
                    errMsg = Resources.getString("FeAnnexTypeReadError");
                    break;
                case 10:
                    errMsg = Resources.getString("FeAnnexTypeMismatch");
                    break;
                case 11:
                    errMsg = Resources.getString("FeCrcReadError");
                    break;
                case 12:
                    errMsg = Resources.getString("FeCrcCheckError");
                    break;
                case 13:
                    errMsg = Resources.getString("FeImageSelfCheckError");
                    break;
                default:
                    errMsg = Resources.getString("HeaderException");
            }
        }
        catch (IOException je) {
            fe = FE_OTHER_EXCEPTION;
            errMsg = Resources.getString("FeIoException");
        }
        catch (Exception e) {
            fe = FE_OTHER_EXCEPTION;
            errMsg = e.getMessage();
            if (errMsg == null)
                errMsg = "";
        }
        finally {
            flashSuccess = image.getSuccess();
            image.deleteTempFile();
        }
        return new flashErrorMessage(fe, errMsg);
    }

    /**
     * Works like loadDefault but flashes whatever the path field holds. The anonymous operation
     * adds an empty setData, unlike the one built in loadDefault.
     */
    public void performUpgrade() {
        if (!initialMessage()) {
            this.dispose();
            return;
        }
        operation o = new operation() {
            flashErrorMessage errorMessage;

            public boolean operate() {
                errorMessage = upgradeOperation();
                return true;
            }

            public void setData(Dialog dlg) {
            }

            public void postOperate() {
                finalMessage(errorMessage);
            }

            public String getSuccessString() {
                return null;
            }

            public String getFailString() {
                return null;
            }
        };

        messageDlg = new messageDialog(this, upgradeTitle, Resources.getString("OperationInProgress"), o, true);
    }

    //Get the first file with the given extension from the current directory.
    private String getFirstFile(String ext) {
        // File.list gives no order guarantee, so "first" means the first match in whatever order
        // the platform returns; an empty string means nothing matched.
        String fileName;
        String[] fileNames = fileCurrentDir.list();
        for (int i = 0; i < fileNames.length; i++) {
            String extension = getExtension(fileNames[i]);
            if (extension != null)
                if (extension.equals(ext)) {
                    fileName = fileNames[i];
                    return fileName;
                }
        }
        return "";
    }

    //Get the extension of a file.
    public String getExtension(String fileName) {
        String ext = null;
        int i = fileName.lastIndexOf(".");

        if (i > 0 && i < fileName.length() - 1) {
            ext = fileName.substring(i + 1).toLowerCase();
        }
        return ext;
    }

    //Get flash success state.
    public int getSuccess() {
        return flashSuccess;
    }

    /**
     * Static, so it holds the dialog only to reuse its getExtension; directories are always
     * accepted so the user can navigate into them.
     */
    static class FlashImageFilter extends FileFilter {
        private final flashDialog dialog;

        FlashImageFilter(flashDialog dialog) {
            this.dialog = dialog;
        }

        public String getDescription() {
            return "Flash Images (*." + flashDialog.IMAGE + ")";
        }

        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }

            String extension = dialog.getExtension(file.getName());
            if (extension != null)
                if (extension.equals(flashDialog.IMAGE))
                    return true;
            return false;
        }
    }

    /**
     * A non-static inner class, so it can only be created through a flashDialog instance; it pairs
     * one FE_ code with the text finalMessage displays.
     */
    public class flashErrorMessage {
        private int fe;
        private String errMsg;

        public int getfe() {
            return fe;
        }

        public String geterrMsg() {
            return errMsg;
        }

        public flashErrorMessage(int fe, String errMsg) {
            this.fe = fe;
            this.errMsg = errMsg;
        }
    }
}
