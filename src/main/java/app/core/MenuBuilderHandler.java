/*
 * Callback that receives a MenuBuilder through its single handle method.
 */
package app.core;

public interface MenuBuilderHandler
{
    void handle (MenuBuilder mb);
}
