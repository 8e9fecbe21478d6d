/*
 * Weak reference that keeps a strong hold on an extra object, so whoever drains the reference
 * queue after the referent is cleared can still reach it.
 */
package app.core;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class AttachedWeakReference
extends WeakReference
{
    private final Object attachment;
    
    public AttachedWeakReference (
            final Object o, final ReferenceQueue q, final Object a)
    {
        super (o, q);
        this.attachment = a;
    }
    
    public Object getAttachment() {
        return this.attachment;
    }
}
