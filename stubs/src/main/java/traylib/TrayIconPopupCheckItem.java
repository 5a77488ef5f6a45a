// Stand-in for the Windows tray library, which no registry serves: only the members the program
// calls, backed by java.awt.SystemTray where it is supported.
package traylib;

import java.awt.CheckboxMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A tray menu entry with a check mark. A click reaches its action listeners.
 */
public class TrayIconPopupCheckItem extends TrayIconPopupSimpleItem {
    public TrayIconPopupCheckItem(String text) {
        super(new CheckboxMenuItem(text));
    }

    public void addActionListener(final ActionListener listener) {
        ((CheckboxMenuItem) item).addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                listener.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
            }
        });
    }

    public void setCheck(boolean check) {
        ((CheckboxMenuItem) item).setState(check);
    }
}
