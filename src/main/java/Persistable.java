/*
 * Contract for objects that write and read their state through data streams under a name.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract interface Persistable
{
    public abstract String getName();

    public abstract void save(DataOutputStream dataoutputstream)
        throws Exception;

    public abstract void load(DataInputStream datainputstream)
        throws Exception;
}
