/*
 * Reflectively reads a file name from each non-null value and invokes the target method with it.
 */
package app.core;

import java.lang.reflect.Method;

class FileNameMethodListener extends MethodListener
{
    FileNameMethodListener( final String string, final Object object, final Method method )
    {
        super( string, object, method );
    }

    // passes the value's file name to the target method
    @Override
    public boolean handle( Object value )
    {
        if( value != null )
        {
            try
            {
                // getDeclaredMethod finds only a getFilename declared on the value's own class,
                // not an inherited one.
                final String filename = (String)value.getClass().getDeclaredMethod( "getFilename", (Class[])null ).invoke( value, (Object[])null );
                method.invoke( target, filename );
            }
            catch( Exception exception )
            {
            }
        }

        // Returns true even for a null value or a failed call.
        return true;
    }

}
