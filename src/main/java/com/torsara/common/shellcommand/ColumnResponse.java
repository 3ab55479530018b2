package com.torsara.common.shellcommand;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a helper for building columnar output for ResponseInterface for the
 * System Shell. It takes care of keeping everything in columns.
 */
public class ColumnResponse {
    private List<String> header;
    private List<String> footer;
    private List<String> rows;

    /**
     * Primary container for all output.
     */
    private final List<List<String>> table = new ArrayList<List<String>>(5);
    /**
     * Whether or not this object has a header to display.
     */
    private boolean hasHeader;
    /**
     * Whether or not this object has a footer to display.
     */
    private boolean hasFooter;
    /**
     * Contains only the highest value character-length of each column. If the header or footer
     * has longer values, that will be incorporated.
     */
    private List<Integer> paddings;
    /**
     * The default amount to pad each column by.
     */
    private int minPadding = 2;

    /**
     * Instantiate an object with the default column padding.
     * @see addRow(Comparable<?>... givenRow)
     * @see setHeader(Comparable<?>... givenHeader)
     * @see setFooter(Comparable<?>... givenFooter)
     * @see getResponse()
     */
    public ColumnResponse() {
        // No header or footer.
    }

    /**
     * Instantiate an object with ability to modify the output.
     * @param minimumColumnPadding The minimum difference in characters in length between
     * the longest column value and the next column in the same column. If the header or footer
     * has longer values, those will be used to determine column length.
     * @example
     * <pre>
     * ColumnResponse object = new ColumnResponse(3);
     * object.addRow("Hello", "World");
     * object.addRow("Hola", "Mundo");
     * object.getResponse();
     * // Hello   World
     * // Hola    Mundo
     * </pre>
     */
    public ColumnResponse(int minimumColumnPadding) {
        minPadding = minimumColumnPadding;
    }

    /**
     * Returns the appropriate response for ResponseInterface for the System Shell.
     * @return Response for ResponseInterface.
     * @example
     * <pre>
     * ColumnResponse object = new ColumnResponse();
     * object.setHeader("Window Number", "Status");
     * object.addRow(1, "Open");
     * object.addRow(2, "Closed");
     * object.setFooter("Total", 2);
     * object.getResponse();
     * // Window Number  Status
     * // -----------------------
     * // 1              Open
     * // 2              Closed
     * // -----------------------
     * // Total          2
     * </pre>
     */
    public List<String> getResponse() {
        getPaddings();
        padRows();
        if (hasHeader) {
            headerToRows();
        }
        if (hasFooter) {
            footerToRows();
        }
        return rows;
    }

    /**
     * Calculates the paddings that each column in this table will need. That will be
     * the highest value header, footer, or individual value in each column.
     */
    private void getPaddings() {
        // The column count is the widest of header, rows and footer, so short rows simply leave
        // trailing columns blank.
        int maxColumns = 0;

        if (hasHeader) {
            maxColumns = header.size();
        }
        for (List<String> row : table) {
            if (row.size() > maxColumns) {
                maxColumns = row.size();
            }
        }
        if (hasFooter && footer.size() > maxColumns) {
            maxColumns = footer.size();
        }

        paddings = new ArrayList<Integer>(maxColumns);
        for (int i = 0; i < maxColumns; i++) {
            paddings.add(0);
        }

        for (List<String> row : table) {
            for (int i = 0; i < row.size(); i++) {
                if (row.get(i).length() > paddings.get(i)) {
                    paddings.set(i, row.get(i).length());
                }
            }
        }

        if (hasHeader) {
            for (int i = 0; i < header.size(); i++) {
                if (header.get(i).length() > paddings.get(i)) {
                    paddings.set(i, header.get(i).length());
                }
            }
        }

        if (hasFooter) {
            for (int i = 0; i < footer.size(); i++) {
                if (footer.get(i).length() > paddings.get(i)) {
                    paddings.set(i, footer.get(i).length());
                }
            }
        }
    }

    /**
     * Converts a list of columns for 1 row to a single string for output.
     * @param cells The values of the row's columns.
     * @return The row with each column left-aligned and padded to its width.
     */
    private String rowToString(List<String> cells) {
        String rowString = "";
        for (int i = 0; i < cells.size(); i++) {
            // Each cell is left-aligned to its column width plus minPadding; a width of 13 with
            // padding 2 gives "%-15s".
            int padding = paddings.get(i) + minPadding;
            // A minPadding that makes the width zero or negative yields an invalid format and
            // throws.
            rowString += String.format("%-" + padding + "s", cells.get(i));
        }
        return rowString;
    }

    /**
     * Retrieves rows to be used in the response.
     */
    private void padRows() {
        // Rebuilt on every getResponse() call, so the header and footer are not added twice.
        rows = new ArrayList<String>(table.size());
        for (List<String> row : table) {
            String rowString = rowToString(row);
            rows.add(rowString);
        }
    }

    /**
     * Converts header list(s) into rows list, to be used in the response.
     */
    private void headerToRows() {
        String headerString = rowToString(header);
        rows.add(0, headerString);
        // The separator matches the padded header width, trailing padding included.
        rows.add(1, rowSeparator(headerString.length()));
    }

    /**
     * Converts footer list(s) into rows list to be used in the response.
     */
    private void footerToRows() {
        String footerString = rowToString(footer);
        // The footer separator uses the footer's own padded width, which can differ from the
        // header's when the footer has fewer columns.
        rows.add(rows.size(), rowSeparator(footerString.length()));
        rows.add(rows.size(), footerString);
    }

    /**
     * Creates a line to act as either a header or footer separator.
     */
    private String rowSeparator(int length) {
        String separator = "";
        for (int i = 0; i < length; i++) {
            separator += "-";
        }
        return separator;
    }

    /**
     * Adds a row to the table for future proccessing for getResponse()
     * @param givenRow A list containing all values for the row. First value given
     * will be the first value in the row.
     */
    private void addRow(List<String> givenRow) {
        table.add(givenRow);
    }

    /**
     * Adds a row to the table for future processing for getResponse()
     * @param givenRow Values for each column in the row. First value given will
     * be the first value in the row output.
     */
    public void addRow(Comparable<?>... givenRow) {
        List<String> newRow = new ArrayList<String>(givenRow.length);

        for (Comparable<?> column : givenRow) {
            // Values are converted to strings immediately; a null value throws here.
            newRow.add(column.toString());
        }

        addRow(newRow);
    }

    /**
     * Adds a header list for future processing for getResponse()
     * @param givenHeader Values for each column. First value given will be the first
     * value in the header output.
     */
    public void setHeader(Comparable<?>... givenHeader) {
        // Calling this again replaces the previous header.
        header = new ArrayList<String>(givenHeader.length);

        for (Comparable<?> headerColumn : givenHeader) {
            header.add(headerColumn.toString());
        }

        hasHeader = true;
    }

    /**
     * Adds a footer list for future processing for getResponse() output.
     * @param givenFooter Values for each column. First value given will be first
     * value in footer output.
     */
    public void setFooter(Comparable<?>... givenFooter) {
        // Calling this again replaces the previous footer.
        footer = new ArrayList<String>(givenFooter.length);

        for (Comparable<?> footerColumn : givenFooter) {
            footer.add(footerColumn.toString());
        }

        hasFooter = true;
    }
}
