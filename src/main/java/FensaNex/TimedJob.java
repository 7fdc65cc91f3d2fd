package FensaNex;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimedJob
        extends sqb {
    private int									status=0;
    private long								elapsed=0;
    private long								startTime=0;
    private ztb pool;

    public TimedJob(String n)
    {
    	super(n);
    	// The start time is taken at construction, not when execute runs.
    	startTime = System.currentTimeMillis();
    }
    
    @Override
    public cfc newResultHolder() {
        return new qob();
    }

    public int getStatus() {
        return status;
    }
    
    public long getElapsed() {
        return this.elapsed;
    }
    
    public long getStartTime() {
        return this.startTime;
    }
    
    public void setStatus(int s) {
        status = s;
    }
    
    public void setElapsed(long e) {
        this.elapsed = e;
    }
    
    @Override
    public void execute() throws CatalogException
    {
    	// Skips execution entirely when y().g() holds.
    	if (this.y().g())
    		return;
    	super.execute();
    }
    ztb getPool()
    {
    	return this.pool;
    }
    public Hashtable getProperties()
    {
    	@SuppressWarnings("unchecked")
		Hashtable<String, Object> list = new Hashtable<String, Object>();
    	for (Enumeration<String> names = this.d.keys(); names.hasMoreElements(); )
    	{
    		String key = names.nextElement();
    		list.put(key, this.d.get(key));
    	}
    	return list;
    }
    public void setProperties(Hashtable props)
    {
    	// Replaces all entries. Keys must be Strings, or the cast during enumeration fails.
    	this.d.clear();
        for (Enumeration<String> names = props.keys(); names.hasMoreElements(); )
        {
    		String key = names.nextElement();
    		this.d.put(key, props.get(key));        	
        }
    }
    void setPool(ztb pool)
    {
    	this.pool = pool;
    }
    @Override
    public void finish() throws CatalogException
    {
    	// The status is set to 2 before the superclass finish runs.
    	status = 2;
    	super.finish();
    }
}
