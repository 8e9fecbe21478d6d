/*
 * Holds one set of layout options: spacing, padding, internal padding, alignment, expand, fill and
 * border. Each is a nullable boxed field, and null means "inherit": the getters then ask the
 * layout's shared defaults object instead. Every setter stores its value and then calls
 * layout.settingsChanged(). The defaults object ignores nulls, so its own values can never be
 * reset to inherit, which would make its getters call themselves. applyProperties fills the fields
 * from a string-keyed map, and toString writes them back in a similar key=value form.
 */
package app.core;

import java.util.Map;
import java.util.StringTokenizer;

public abstract class LayoutSettings {
    /**
     * Padding and spacing hold four entries and ipadding and fill hold two, as the getters read
     * them.
     */
    private Integer[] paddingValues, spacingValues, ipaddingValues, fillValues;
    private Integer alignment, expand;
    private Boolean border;
    final FormLayout layout;

    public LayoutSettings(FormLayout layout) {
        this.layout = layout;
    }

    /**
     * The main keys are applied first, and each absent key passes null, which resets this object
     * to inherit. The shorthand keys padx/pady, ipadx/ipady and valign/halign are read only when
     * their combined key is missing.
     */
    public void applyProperties(Map map) {

        setSpacing(FormLayout.parseIntegers(map.get("spacing"), 4));
        setPadding(FormLayout.parseIntegers(map.get("padding"), 4));
        setIpadding(FormLayout.parseIntegers(map.get("ipadding"), 2));

        setAlignment((String) map.get("align"));
        setExpand((String) map.get("expand"));
        setFill((String) map.get("fill"));

        String borderStr = (String) map.get("border");
        if(borderStr != null) {
            // Only the exact lowercase string "true" gives true; any other value sets false.
            setBorder(new Boolean("true".equals(borderStr)));
        }

        if(map.get("padding") == null) {
            Integer padx = FormLayout.parseInteger(map.get("padx"));
            Integer pady = FormLayout.parseInteger(map.get("pady"));
            if(padx != null || pady != null) {
                if(pady == null) pady = FormLayout.DEFAULT_VALUE;
                if(padx == null) padx = FormLayout.DEFAULT_VALUE;
                // Padding is stored as vertical, horizontal, vertical, horizontal, so padx=3 with
                // pady=5 gives {5,3,5,3}. A missing side takes FormLayout.DEFAULT_VALUE.
                setPadding(new Integer[] {pady, padx, pady, padx});
            }
        }

        if(map.get("ipadding") == null) {
            Integer ipadx = FormLayout.parseInteger(map.get("ipadx"));
            Integer ipady = FormLayout.parseInteger(map.get("ipady"));
            if(ipadx != null || ipady != null) {
                if(ipady == null) ipady = FormLayout.DEFAULT_VALUE;
                if(ipadx == null) ipadx = FormLayout.DEFAULT_VALUE;
                // Unlike padding, internal padding is stored in x, y order.
                setIpadding(new Integer[] {ipadx,ipady});
            }
        }

        if(map.get("align") == null) {
            String valign = (String) map.get("valign");
            if("fill".equals(valign)) {
                // This must run after the "fill" key was applied, because the horizontal part is
                // kept from getFill(), which may come from the defaults. valign is then dropped so
                // "fill" never reaches the alignment parser.
                setFill(new Integer[] {FormLayout.toInteger(getFill()[0]), FormLayout.toInteger(100)});
                valign = null;
            }
            String halign = (String) map.get("halign");
            if("fill".equals(halign)) {
                // When both halign and valign are "fill", this step runs second and reads the 100
                // just set, so fill ends as {100,100}.
                setFill(new Integer[] {FormLayout.toInteger(100), FormLayout.toInteger(getFill()[1])});
                halign = null;
            }
            String align = null;
            // The pair is joined in the vertical:horizontal form that setAlignment(String) splits.
            if(valign != null && halign != null) align = valign + ':' + halign;
            else if(valign != null) align = valign;
            else if(halign != null) align = halign;
            if(align != null) setAlignment(align);
        }
    }

    public int getAlignment() {
        if(alignment == null) return layout.defaults.getAlignment();
        return alignment.intValue();
    }

    public void setAlignment(Integer alignment) {
        if(alignment == null && this == layout.defaults) return;
        this.alignment = alignment;
        layout.settingsChanged();
    }

    /**
     * Parses alignment into bit flags. Horizontal uses left 16, right 32, otherwise 2. Vertical
     * uses top 4, bottom 8, otherwise 2. For example, "top:left" gives 4|16 = 20. A single word is
     * tested on both axes, so "left" gives 16|2 = 18. An empty or null string clears the value
     * back to inherit.
     */
    public void setAlignment(String alignment) {
        if(alignment == null || alignment.length() == 0) {
            setAlignment((Integer) null);
            return;
        }
        StringTokenizer t = new StringTokenizer(alignment,":");
        String v, h;
        // Any token count other than two, for example "a:b:c", uses the whole string for both
        // axes, which then matches no word and yields centre bits.
        if(t.countTokens() == 2) { // "vertical:horizontal"
            v = t.nextToken();
            h = t.nextToken();
        } else {
            v = alignment;
            h = alignment;
        }
        int align;
        if("left".equalsIgnoreCase(h)) align = 16;
        else if("right".equalsIgnoreCase(h)) align = 32;
        else align = 2;
        if("top".equalsIgnoreCase(v)) align |= 4;
        else if("bottom".equalsIgnoreCase(v)) align |= 8;
        else align |= 2;
        setAlignment(FormLayout.toInteger(align));
    }

    public int getExpand() {
        if(expand == null) return layout.defaults.getExpand();
        return expand.intValue();
    }

    public void setExpand(Integer expand) {
        if(expand == null && this == layout.defaults) return;
        this.expand = expand;
        layout.settingsChanged();
    }

    /**
     * "x" maps to 64, "y" to 128, "xy" to both bits (192) and "none" to 0. Any other value,
     * including null, clears the field back to inherit.
     */
    public void setExpand(String expand) {
        if("x".equalsIgnoreCase(expand))
            setExpand(FormLayout.toInteger(64));
        else if("y".equalsIgnoreCase(expand))
            setExpand(FormLayout.toInteger(128));
        else if("xy".equalsIgnoreCase(expand))
            setExpand(FormLayout.toInteger(192));
        else if("none".equalsIgnoreCase(expand))
            setExpand(FormLayout.toInteger(0));
        else
            setExpand((Integer) null);
    }

    /**
     * Named modes set 100 on each filled axis and DEFAULT_VALUE on the others. Any other string
     * goes to FormLayout.parseIntegers as two numbers.
     */
    public void setFill(String fill) {
        if("x".equalsIgnoreCase(fill))
            setFill(new Integer[] {FormLayout.toInteger(100), FormLayout.DEFAULT_VALUE});
        else if("y".equalsIgnoreCase(fill))
            setFill(new Integer[] {FormLayout.DEFAULT_VALUE, FormLayout.toInteger(100)});
        else if("xy".equalsIgnoreCase(fill))
            setFill(new Integer[] {FormLayout.toInteger(100), FormLayout.toInteger(100)});
        else if("none".equalsIgnoreCase(fill))
            setFill(new Integer[] {FormLayout.DEFAULT_VALUE, FormLayout.DEFAULT_VALUE});
        else
            setFill(FormLayout.parseIntegers(fill,2));
    }

    public int[] getIpadding() {
        if(ipaddingValues == null) return layout.defaults.getIpadding();
        // Builds a new int array on each call from the stored boxed values.
        return new int[] {ipaddingValues[0].intValue(), ipaddingValues[1].intValue()};
    }

    public void setIpadding(Integer[] ipaddingValues) {
        if(ipaddingValues == null && this == layout.defaults) return;
        this.ipaddingValues = ipaddingValues;
        layout.settingsChanged();
    }

    public int[] getPadding() {
        if(paddingValues == null) return layout.defaults.getPadding();
        return new int[] {
                paddingValues[0].intValue(), paddingValues[1].intValue(),
                paddingValues[2].intValue(), paddingValues[3].intValue()
        };
    }

    public void setPadding(Integer[] paddingValues) {
        if(paddingValues == null && this == layout.defaults) return;
        this.paddingValues = paddingValues;
        layout.settingsChanged();
    }

    public int[] getSpacing() {
        if(spacingValues == null) return layout.defaults.getSpacing();
        return new int[] {
                spacingValues[0].intValue(), spacingValues[1].intValue(),
                spacingValues[2].intValue(), spacingValues[3].intValue()
        };
    }

    public void setSpacing(Integer[] spacingValues) {
        if(spacingValues == null && this == layout.defaults) return;
        this.spacingValues = spacingValues;
        layout.settingsChanged();
    }

    public boolean getBorder() {
        if(border == null) return layout.defaults.getBorder();
        return border.booleanValue();
    }

    public void setBorder(Boolean border) {
        if(border == null && this == layout.defaults) return;
        this.border = border;
        layout.settingsChanged();
    }

    public int[] getFill() {
        if(fillValues == null) return layout.defaults.getFill();
        return new int[] {fillValues[0].intValue(), fillValues[1].intValue()};
    }

    public void setFill(Integer[] fillValues) {
        if(fillValues == null && this == layout.defaults) return;
        this.fillValues = fillValues;
        layout.settingsChanged();
    }

    /**
     * Decodes the bit fields back into text and leaves out groups that are centre, zero or false.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer(150);
        int align = getAlignment();
        String v = "";
        if ((align & 4) != 0)
            v="top";
        else if ((align & 8) != 0)
            v="bottom";
        else
            v="center";

        String h = "";
        if ((align & 0x10) != 0)
            h="left";
        else if ((align & 0x20) != 0)
            h="right";
        else
            h="center";
        // v is top, bottom or center and h is left, right or center, so they are equal only when
        // both are centre, and then nothing is written. Otherwise the pair is always written, so
        // 18 prints as "align=center:left".
        if(v.equals(h)) {
            if(!v.equals("center")) {
                buff.append("align=");
                buff.append(v);
            }
        } else {
            buff.append("align=");
            buff.append(v);
            buff.append(':');
            buff.append(h);
        }

        int expand = getExpand();
        String shex = "";
        // Bit 0x40 (64) means x and 0x80 (128) means y, matching setExpand(String).
        if ((expand & 0x40) != 0) {
            shex += "x";
        }
        if ((expand & 0x80) != 0) {
            shex += "y";
        }
        if(shex.length() > 0) {
            if(buff.length() > 0) buff.append(", ");
            buff.append("expand=");
            buff.append(shex);
        }

        int[] values = getSpacing();
        // The group is skipped when all four values are zero. It is written as one number when all
        // four are equal, otherwise as four colon-separated values.
        if(values[0] != 0 || values[1] != 0 || values[2] != 0 || values[3] != 0) {
            if(buff.length() > 0) buff.append(", ");
            buff.append("spacing=");
            if(values[0] == values[1] && values[1] == values[2] && values[2] == values[3]) {
                buff.append(values[0]);
            } else {
                buff.append(values[0]);
                buff.append(':');
                buff.append(values[1]);
                buff.append(':');
                buff.append(values[2]);
                buff.append(':');
                buff.append(values[3]);
            }
        }

        values = getPadding();
        if(values[0] != 0 || values[1] != 0 || values[2] != 0 || values[3] != 0) {
            if(buff.length() > 0) buff.append(", ");
            buff.append("padding=");
            if(values[0] == values[1] && values[1] == values[2] && values[2] == values[3]) {
                buff.append(values[0]);
            } else {
                buff.append(values[0]);
                buff.append(':');
                buff.append(values[1]);
                buff.append(':');
                buff.append(values[2]);
                buff.append(':');
                buff.append(values[3]);
            }
        }

        values = getIpadding();
        // The two-value groups follow the same rule: nothing when both are zero, one number when
        // they are equal, else "a:b".
        if(values[0] != 0 || values[1] != 0) {
            if(buff.length() > 0) buff.append(", ");
            buff.append("ipadding=");
            if(values[0] == values[1]) {
                buff.append(values[0]);
            } else {
                buff.append(values[0]);
                buff.append(':');
                buff.append(values[1]);
            }
        }

        values = getFill();
        if(values[0] != 0 || values[1] != 0) {
            if(buff.length() > 0) buff.append(", ");
            buff.append("fill=");
            if(values[0] == values[1]) {
                buff.append(values[0]);
            } else {
                buff.append(values[0]);
                buff.append(':');
                buff.append(values[1]);
            }
        }

        // The border is written only when true, since false is the omitted case.
        if(getBorder()) {
            if(buff.length() > 0) buff.append(", ");
            buff.append("border=true");
        }

        return buff.toString();
    }
}
