package ethernet;

import ValneTra.ETHCommand;
import ValneTra.Utils;
import ValneTra.flashException;
import ValneTra.flashImage;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * Drives the image download through the inherited command object. When a parent dialog with a
 * progress bar is present, it reports progress there; parent may be null.
 */
public class flashImageEx extends flashImage {
    private flashDialog parent = null;
    private int imageProgressLen;
    private int imageFileLen;

    public flashImageEx(flashDialog parent, boolean bAnnex) {
        super();
        this.parent = parent;
        this.annexTypeCheck = bAnnex;
    }

    //Send the data block which are read from the image.
    private boolean SendDataBlock(BufferedReader reader, int numToRead) throws IOException {
        int totalBlock = numToRead / 1024;
        int remainder = numToRead % 1024;
        // The remainder follows the full blocks and is sent as the last one.
        int blocks = remainder > 0 ? totalBlock + 1 : totalBlock;

        for (int i = 0; i < blocks; i++) {
            byte[] buffer = makeBuffer(reader, i < totalBlock ? 1024 : remainder);
            if (i != blocks - 1) {
                int retry = 0;
                boolean ok;
                do {
                    ok = command.flashDownloadData(buffer, nextSeqNo(i), ETHCommand.BLOCK_DATA) == ETHCommand.SUCCESS;
                    retry++;
                }
                while (!ok && retry <= 6);

                if (!ok)
                    return false;
            }
            else {
                int retry = 0;
                boolean ok;
                do {
                    ok = command.flashDownloadData(buffer, nextSeqNo(i), ETHCommand.BLOCK_LAST) == ETHCommand.SUCCESS;
                    retry++;
                }
                while (!ok && retry <= 6);

                if (!ok)
                    return false;
            }

            if (parent != null && parent.messageDlg != null && parent.messageDlg.progressBar != null) {
                imageProgressLen += 1024;
                // Percent of half the file length, capped at 100. Example: a 200000-byte file
                // after 50 blocks gives 51200 * 100 / 100000 = 51.
                int value = imageProgressLen * 100 / (imageFileLen / 2);
                if (value > 100)
                    value = 100;
                parent.messageDlg.progressBar.setValue(value);
                parent.messageDlg.progressBar.setString(value + "%");
                Rectangle rect = parent.messageDlg.progressBar.getBounds();
                // Repaints at once instead of queuing a repaint.
                parent.messageDlg.progressBar.paintImmediately(rect);
            }
        }

        return true;
    }

    //Sending the flash command.
    private boolean sendFlashCommands(String filename) throws flashException, FileNotFoundException,
            UnsupportedEncodingException, IOException {

        /*
         * verifyImage checks the header.
         */
        if (!verifyImage(filename))
            return false;

        if (!loadDynamicParameters(command))
            return false;

        // Cp1252 is a single-byte encoding, so each char read stands for one byte of the file.
        InputStreamReader fileReader = new InputStreamReader(new BufferedInputStream(new FileInputStream(filename)),
                "Cp1252");

        BufferedReader reader = new BufferedReader(fileReader);
        try {
            if (!InitDownLoad(command)) {
                return false;
            }

            /*
             *  Progress bar part.
             */

            for (int headerLine = 0; headerLine < numHeaderLines; headerLine++) {
                reader.readLine();// the header is skipped, it was scanned in verifyImage.
            }

            if (parent != null && parent.messageDlg != null && parent.messageDlg.progressBar != null) {
                if (!Utils.isMac()) {
                    parent.messageDlg.progressBar.setIndeterminate(false);
                }
                parent.messageDlg.progressBar.setStringPainted(true);
                imageProgressLen = 0;
                // Set only when a progress bar exists, and read only under the same check.
                imageFileLen = (int) (new File(filename).length());
            }

            int numToRead;
            do {
                // A block length of 0 ends the image. Then DownLoadDone, updateDynamicParams and
                // restartOperation run in that order, and any failing step returns false.
                numToRead = readBlockHeader(reader);
                if (numToRead == 0) {
                    if (parent != null && parent.messageDlg != null && parent.messageDlg.progressBar != null) {
                        parent.messageDlg.progressBar.setValue(100);
                        parent.messageDlg.progressBar.setString(100 + "%");
                        Rectangle rect = parent.messageDlg.progressBar.getBounds();
                        parent.messageDlg.progressBar.paintImmediately(rect);
                    }
                    if (!DownLoadDone(command))
                        return false;
                    fileReader.close();
                    reader.close();

                    if (!updateDynamicParams(command))
                        return false;
                    if (!command.restartOperation())
                        return false;
                    return true;
                }
                if (!SendDataBlock(reader, numToRead))
                    return false;
            }
            while (true);
        } finally {
            reader.close();
        }
    }

    /**
     * FlashUpgrade accepts either an URL or a plain downloaded image file.
     * In case of an URL, the url file is downloaded to a temp file which is
     * upgraded and then deleted.
     *
     * @return true if flashing was successful.
     * @throws flashException in case of a header exception. In case of any other exception
     *                        the internal variable flashSuccess tells how far the flashing
     *                        was done.
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public boolean FlashUpgrade(String fileOrUrl) throws flashException, FileNotFoundException, UnsupportedEncodingException, IOException {
        // A name that is not an existing regular file is taken as a URL. If it is not a valid URL
        // either, MalformedURLException, an IOException, is thrown. flashSuccess is
        // FLASH_FAILED once started and becomes FLASH_DONE only after full success.
        String fileName;
        File source = new File(fileOrUrl);
        flashSuccess = FLASH_FAILED;
        if (!source.isFile()) {
            URL url = new URL(fileOrUrl);
            fileName = copyURLfileToTempFile(url);
        }
        else {
            fileName = fileOrUrl;
        }

        if (!sendFlashCommands(fileName))
            return false;

        flashSuccess = FLASH_DONE;
        return true;
    }

    /**
     * Flashes the image at the given URL via a temp file.
     */
    public boolean FlashUpgrade(URL url) throws flashException, FileNotFoundException, UnsupportedEncodingException, IOException {
        flashSuccess = FLASH_FAILED;
        String filename = copyURLfileToTempFile(url);

        if (!sendFlashCommands(filename))
            return false;

        flashSuccess = FLASH_DONE;
        return true;
    }

    /**
     * Maps processor type 1 and 2 to a name suffix; any other type gives "".
     */
    public String getEagleID() throws flashException {
        String ID = "";
        switch (getProcessorType()) {
            case 1:
                ID = "_E1";
                break;
            case 2:
                ID = "_E2";
                break;
            default:
                break;
        }
        return ID;
    }
}
