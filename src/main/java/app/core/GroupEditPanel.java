/*
 * Validates and saves the edit form for one newsgroup. apply checks the range size and output
 * directory fields and only then writes every setting to the group and refreshes it. Errors are
 * reported by throwing DataException with a localized message, filled in through the shared
 * scratch array.
 */
package app.core;

import java.awt.Component;
import java.io.File;
import java.text.ParseException;

import javax.swing.JOptionPane;

/**
 * Represents the panel that allows editing nntp group settings.
 */
public class GroupEditPanel extends BaseGroupEditPanel implements ApplyablePage {
    
    
    /**
     * Constructs a group edit dialog.
     * @param ctx Application context.
     * @param group newsgroup to edit.
     */
    public GroupEditPanel(AppContext ctx, Newsgroup group) {
        super(ctx, group);
    }

    /**
     * {@inheritDoc}
     */
    public void apply() throws DataException {
        
        // Save configurable settings for this group
        int rangeSize = 0;
        // The range size text must not be empty even when the override box is clear. In that case
        // the text is not parsed, and 0 is stored as the range size.
        String rangeSizeText = rangeSizeField.getText();
        if (TextUtils.isEmpty(rangeSizeText))
            throw new DataException(
                bundle.lookup("dialog.shared.message.range_size_missing")
            );
        if (overrideRangeBox.isSelected()) {
            try {
                // The locale's NumberFormat parses a leading number and intValue truncates it, so
                // "2500.9" yields 2500. Text that does not start with a number raises
                // ParseException.
                rangeSize = localizer.getNumberFormat().parse(rangeSizeText).intValue();
            } catch (ParseException ex) {
                scratch[0] = rangeSizeText;
                scratch[1] = new Integer(1000);
                scratch[2] = new Integer(10000000);
                throw new DataException(
                    localizer.format(
                        bundle.lookup("dialog.shared.message.range_size_err"),
                        scratch
                    )
                );
            }

            // The accepted range is 1000 to 10000000 inclusive: 999 fails and 1000 passes.
            if (rangeSize < 1000 || 
                rangeSize > 10000000) {
                scratch[0] = rangeSizeText;
                scratch[1] = new Integer(1000);
                scratch[2] = new Integer(10000000);
                throw new DataException(
                    localizer.format(
                        bundle.lookup("dialog.shared.message.range_size_err"),
                        scratch
                    )
                );
            }
        }
        
        String dir = null;
        // With the override clear, dir stays null and the group's output directory is set to null.
        if (overrideDirBox.isSelected()) {            
            dir = dirField.getText();
            if (TextUtils.isEmpty(dir))
                throw new DataException(
                    bundle.lookup("dialog.group_edit.message.dir_missing")
                );
            File temp = new File(dir);
            // A missing directory prompts the user. On Yes it is created with mkdirs; on No the
            // path is still saved, without being created.
            if (!temp.exists()) {
                scratch[0] = dir;
                if (JOptionPane.showConfirmDialog(
                    this,
                    ComponentUtil.wrapMessage(
                        localizer.format(
                            bundle.lookup("dialog.shared.message.dir_create"),
                            scratch
                        ),
                        this
                    ),
                    bundle.lookup("dialog.shared.message.dir_create_title"),
                    JOptionPane.YES_NO_OPTION
                ) == JOptionPane.YES_OPTION) {
                    temp.mkdirs();
                }
            } else if (!temp.isDirectory()) {
                scratch[0] = dir;
                throw new DataException(
                    localizer.format(
                        bundle.lookup("dialog.group_edit.message.dir_is_file"),
                        scratch
                    )
                );
            }
        }
                
        // Every check above throws before this point, so a failed apply leaves the group
        // unchanged, although a directory may already have been created.
        group.setRangeSize(rangeSize);
        if (recentDirs != null)
            group.setRecentDirs(recentDirs);
        group.setOutputDir(dir);
        // Without the font override, the stored font name is cleared to null.
        if (overrideFontBox.isSelected()) {
            group.setFontName(
                FontCodec.formatFont(resolveFont())
            );
        } else {
            group.setFontName(null);
        }
        group.setGroupView(encoding);
        group.refresh();
    }

    /**
     * {@inheritDoc}
     */
    public String getTitle() {
        // scratch[0] supplies the group name as the first argument of the localized title pattern.
        scratch[0] = group.getName();
        return localizer.format(
            bundle.lookup("dialog.group_edit.label.title"),
            scratch
        );
    }

    /**
     * {@inheritDoc}
     */
    public boolean isActive() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public Component getView() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public BundleLoader getSettings() {
        return localizer;
    }

    /**
     * {@inheritDoc}
     */
    public NamedItemList[] getGroups() {
        return null;
    }

}
