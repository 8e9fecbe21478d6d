package app.core;

import java.awt.Component;
import java.io.File;
import java.text.ParseException;

import javax.swing.JOptionPane;

/**
 * Represents the panel that allows editing nntp group settings.
 */
public class GroupEditPanel extends GroupPanelBase implements ApplyablePage {
    
    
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
        String rangeSizeText = rangeSizeField.getText();
        if (TextUtils.isEmpty(rangeSizeText))
            throw new DataException(
                bundle.lookup("dialog.shared.message.range_size_missing")
            );
        if (rangeCheck.isSelected()) {
            try {
                rangeSize = messages.getNumberFormat().parse(rangeSizeText).intValue();
            } catch (ParseException ex) {
                messageArgs[0] = rangeSizeText;
                messageArgs[1] = new Integer(1000);
                messageArgs[2] = new Integer(10000000);
                throw new DataException(
                    messages.format(
                        bundle.lookup("dialog.shared.message.range_size_err"),
                        messageArgs
                    )
                );
            }

            if (rangeSize < 1000 || 
                rangeSize > 10000000) {
                messageArgs[0] = rangeSizeText;
                messageArgs[1] = new Integer(1000);
                messageArgs[2] = new Integer(10000000);
                throw new DataException(
                    messages.format(
                        bundle.lookup("dialog.shared.message.range_size_err"),
                        messageArgs
                    )
                );
            }
        }
        
        String dir = null;
        if (dirCheck.isSelected()) {            
            dir = dirField.getText();
            if (TextUtils.isEmpty(dir))
                throw new DataException(
                    bundle.lookup("dialog.group_edit.message.dir_missing")
                );
            File temp = new File(dir);
            if (!temp.exists()) {
                messageArgs[0] = dir;
                if (JOptionPane.showConfirmDialog(
                    this,
                    ComponentUtil.wrapMessage(
                        messages.format(
                            bundle.lookup("dialog.shared.message.dir_create"),
                            messageArgs
                        ),
                        this
                    ),
                    bundle.lookup("dialog.shared.message.dir_create_title"),
                    JOptionPane.YES_NO_OPTION
                ) == JOptionPane.YES_OPTION) {
                    temp.mkdirs();
                }
            } else if (!temp.isDirectory()) {
                messageArgs[0] = dir;
                throw new DataException(
                    messages.format(
                        bundle.lookup("dialog.group_edit.message.dir_is_file"),
                        messageArgs
                    )
                );
            }
        }
                
        settings.setRangeSize(rangeSize);
        if (recentDirs != null)
            settings.setRecentDirs(recentDirs);
        settings.setOutputDir(dir);
        if (fontCheck.isSelected()) {
            settings.setFontName(
                FontCodec.formatFont(getSelectedFont())
            );
        } else {
            settings.setFontName(null);
        }
        settings.save();
    }

    /**
     * {@inheritDoc}
     */
    public String getTitle() {
        messageArgs[0] = settings.getName();
        return messages.format(
            bundle.lookup("dialog.group_edit.label.title"),
            messageArgs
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
        return messages;
    }

    /**
     * {@inheritDoc}
     */
    public NamedItemList[] getGroups() {
        return null;
    }

}
