package edu.lorvalix.rap.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 *  An colored JTable.  "Colored" Just means that the alternating rows will be a different color,
 *  and the rest will be the standard color (by default, white and light gray).  Other than
 *  that, a ColoredJTable is functionally identical to a JTable.
 *
 *
 */
public class ColoredJTable extends JTable {

    /**  The default alternating row color */
    private Color _alternatingRowColor = Color.LIGHT_GRAY;

    /**  color the alternating row color for every nth component (n starts at 1) */
    private int _alternatingIndex = 2;

    /**
     *  Constructor
     *
     */
    public ColoredJTable() {
        super();
    }

    /**
     *  Constructor
     *
     */
    public ColoredJTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    /**
     *  Constructor
     *
     */
    public ColoredJTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
    }

    /**
     *  Constructor
     *
     */
    public ColoredJTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    /**
     *  Constructor
     *
     */
    public ColoredJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    }

    /**
     *  Constructor
     *
     */
    public ColoredJTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
    }

    /**
     *  Constructor
     *
     */
    public ColoredJTable(TableModel dm) {
        super(dm);
    }

    /**
     *  Overridden to fill in the background of the component appropriately
     *
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        // checking for mod=1 will color every 2nd cell if _alternatingIndex=2
        // checking for mod=0 will color every 2nd cell if _alternatingIndex=2
        Component c = super.prepareRenderer(renderer, row, col);
        // With 0-based rows, row % n == n - 1 colors rows n-1, 2n-1, and so on, which is every nth
        // row counting from 1. Example: n=2 colors rows 1, 3, 5; n=5 colors rows 4 and 9. Selected
        // cells never get the alternating color.
        if (row % _alternatingIndex == (_alternatingIndex - 1) && !isCellSelected(row, col)) {
            c.setBackground(_alternatingRowColor);
        } else if (!isCellSelected(row, col)) {
            // Renderer components are reused across cells, so every unselected cell needs its
            // background set explicitly or a previous row's color carries over.
            c.setBackground(this.getBackground());
        }
        return c;
    }

    /**
     *  Color every nth row (starting at 1) the given alternating row color.  This value must
     * be strictly greater than zero.  The default is 2 (every second row
     *
     */
    public void setAlternatingIndex(int index) {
        // Zero would make the modulo in prepareRenderer throw ArithmeticException. A value of 1
        // colors every row.
        if (index < 1) {
            throw new IllegalArgumentException("Must be greater than 0");
        }
        _alternatingIndex = index;
    }

    /**
     *  Set the color to use for alternating rows.  Default is light gray
     *
     */
    public void setAlternatingRowColor(Color color) {
        if (color == null) {
            throw new NullPointerException();
        }
        _alternatingRowColor = color;
    }

    /**
     *  Test main
     *
     */
    public static void main(String args[]) {
        Object[][] data =
            {{new Integer(1), "whoopie"}, {new Integer(2), "yay"},
                {new Integer(3), "yippee"}, {new Integer(4), "woohah"},
                {new Integer(5), "woohah"}, {new Integer(6), "woohah"},
                {new Integer(7), "woohah"}, {new Integer(8), "woohah"},
                {new Integer(9), "woohah"}, {new Integer(10), "woohah"},
                {new Integer(11), "woohah"}, {new Integer(12), "woohah"}};
        Object[] columnNames = {"Number", "Valuable Comment"};
        ColoredJTable table = new ColoredJTable(data, columnNames);
        // With 5 rows per cycle, the 5th and 10th rows are colored.
        table.setAlternatingIndex(5);
        JScrollPane scrollPane = new JScrollPane(table);
        JFrame frame = new JFrame("Test ColoredJTable");
        frame.setSize(600, 600);
        frame.getContentPane().add(scrollPane);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    }
}
