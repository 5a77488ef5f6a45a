package ethernet;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A text field with up and down arrows that step its decimal value within min..max, wrapping past
 * the ends when wrap is set.
 */
public class TextSpinner extends JPanel {
    private JTextField field;
    private int min;
    private int max;
    private boolean wrap;
    private int value;
    private BasicArrowButton btnUp = new BasicArrowButton(SwingConstants.NORTH);
    private BasicArrowButton btnDown = new BasicArrowButton(SwingConstants.SOUTH);

    public TextSpinner(JTextField field, int min, int max, int initial, boolean wrap) {
        this.field = field;
        this.min = min;
        this.max = max;
        this.wrap = wrap;
        JPanel arrows = new JPanel(new GridLayout(2, 1));
        arrows.add(btnUp);
        arrows.add(btnDown);
        setLayout(new BorderLayout());
        add(field, BorderLayout.CENTER);
        add(arrows, BorderLayout.EAST);
        btnUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                step(1);
            }
        });
        btnDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                step(-1);
            }
        });
        setCurrentValue(initial);
    }

    private void step(int delta) {
        int next = getCurrentValue() + delta;
        if (next > max)
            next = wrap ? min : max;
        if (next < min)
            next = wrap ? max : min;
        setCurrentValue(next);
    }

    /**
     * True when the trimmed text is a decimal integer within min..max.
     */
    public boolean isTextValid() {
        try {
            int v = Integer.parseInt(field.getText().trim());
            return v >= min && v <= max;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The value of the text when it is valid, else the last value set.
     */
    public int getCurrentValue() {
        if (isTextValid())
            value = Integer.parseInt(field.getText().trim());
        return value;
    }

    public void setCurrentValue(int value) {
        this.value = value;
        field.setText(String.valueOf(value));
    }

    public void setSpinnerEnabled(boolean enabled) {
        field.setEnabled(enabled);
        btnUp.setEnabled(enabled);
        btnDown.setEnabled(enabled);
    }
}
