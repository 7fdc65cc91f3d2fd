package FensaNex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Window aggregate node. It holds one main argument and optional extra arguments, and it picks a
 * WindowAccumulator by function name when it is bound.
 */
class WindowAggregate extends mnd implements cqd {

    public WindowAggregate(hlb aDef, rqd select) {
        super(aDef.a(), select);
        this.funcDef = aDef;
        // The definition is also kept as an extra argument, so it is bound and evaluated along
        // with the other extras.
        this.addArgument(aDef);
        this.enableWindowed();
    }
    
    protected void enableWindowed() {
    	this.windowed = true;
    }
    
    protected void disableWindowed() {
    	this.windowed = false;
    }
    
	protected void validate(rqd parent, rqd currentData) throws Exception {
		this.accumulator.validate(this.y(), this.argument, parent, currentData);
	}
	
	@Override
	public void setWindow(brd window, int index, boolean modification) {
		// The accumulator is repositioned before the window is stored, so both refer to the same
		// row.
		this.accumulator.setWindow(window, index, modification);
		this.window = window;
	}
	
	protected ird argumentValue(brd window) throws Exception  {
    	return star ? bod.d : argument.e(window);
	}
	
	protected int defaultOffset() throws Exception {
		return 0;
	}
	
	protected boolean defaultFlag() throws Exception {
		return false;
	}
	
	protected int defaultValue() throws Exception {
		return -1;
	}

	protected List<ird> evaluateArguments(brd window) throws Exception {
		List<ird> extra = null;
		if (this.extraArgs != null) {
			extra = new ArrayList<ird>();
			for (qqd arg : this.extraArgs)
				extra.add(arg.e(window));
		}
		return extra;
	}
	
	/**
	 * The COUNT forms are tested before the star check, so only they accept a '*' argument. Any
	 * name not listed gets a passthrough that leaves the state unchanged.
	 */
	protected WindowAccumulator createAccumulator(qqd arg, yqd context) throws Exception { 
		ygb type = arg.b(-1, 0);
		if (StringUtil.equalsIgnoreCase(this.y(), uod.k))
			return new CountStarFunction(context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.l))
			return new CountLongFunction(context);
		else if (this.star) 
			throw new Exception("Aggregate function " + this.y().toUpperCase() + " cannot contain '*' argument");
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.b))
			return new AvgFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.e))
			return new VarianceFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.f))
			return new StdDevFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.c))
			return new StddevPopFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.d))
			return new StddevSampFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.j))
			return new MaxFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.i))
			return new MinFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.h))
			return new SumBaseFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.g))
			return new SumFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.m))
			return new ListAggFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.n))
			return new LeadLagFunction(type, context, false);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.o))
			return new LeadLagFunction(type, context, true);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.p))
			return new NthValueFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.q))
			return new NtileFunction(type, context);
		else if (StringUtil.equalsIgnoreCase(this.y(), uod.r))
			return new CumeDistFunction(type, context); 
		else
			return new PassthroughFunction(type, context);
	}
	
	protected boolean requiresOrder() {
		return this.accumulator.requiresOrder();
	}
	
	class PassthroughFunction extends WindowAccumulator {		
		public PassthroughFunction(ygb column, yqd context)
		{
			super(column, context);
		}

		@Override
		public ird accumulate(and state, ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception {
			return state;
		}	
	}
	
	/*
	 * The 'SUM' window function implementation.
	 * The window function returns sum of all arguments from the first row in the window and up to the current row.
	 */
	class SumBaseFunction extends WindowAccumulator {		
		public SumBaseFunction(ygb column, yqd context)
		{
			super(column, context);
		}

		@Override
		public boolean requiresOrder() {
			return true;
		}

		@Override
		public int typeCode()
		{
			// Small integer sums are reported one size wider, so a running total has room to grow
			// past its input type.
			int code = super.typeCode();
			switch (code)
			{
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
				return java.sql.Types.BIGINT;
			case java.sql.Types.TINYINT:
				return java.sql.Types.INTEGER;
			}
			return code;
		}
		
		@Override
		public ird accumulate(and state, ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception {
			// The first non-null value is widened to match typeCode. For example, Integer 5 is
			// stored as Long 5, so later additions work on the widened type.
			if (state.h()) {
				Object val = value.i();
				if (value.H() == ond.kb.c.a())
					val = Long.valueOf(((Integer)val).intValue());			
				else if (value.H() == ond.kb.b.a())
					val = Long.valueOf(((Short)val).longValue());			
				else if (value.H() == ond.kb.a.a())
					val = Integer.valueOf(((Byte)val).intValue());			
				state.a(val);
			} else
				state.a(ond.a(state, value, this.getContext()).i());
			state.e();
			return state;
		}

	}
	class SumFunction extends AvgFunction {		
		private boolean countable = false;
		private boolean firstRow = true;
		
		public SumFunction(ygb column, yqd context)
		{
			super(column, context);
		}
		
		@Override
		public and createState(brd window, int row, boolean modification) {
			return (and)(window.size() <= row ? new cnd() : window.d(row));
		}
		
		@Override
		public ird accumulate(and state, ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception {
			// The input type is fixed once, from the first non-null value. Values are added only
			// when that type is in the listed set; otherwise the state stays as created.
			if (firstRow && !value.h()) {
				int type = value.H();
				this.countable = (type == ond.kb.j.a()) ||
						(type == ond.kb.f.a()) ||
						(type == ond.kb.e.a()) ||
						(type == ond.kb.c.a()) ||
						(type == ond.kb.d.a()) ||
						(type == ond.kb.a.a()) ||
						(type == ond.kb.b.a());
				this.firstRow = false;
			}
			if (countable)
				state.a(value);
			return state;
		}
		
		@Override
		public ird result(and state) throws Exception {
			// Null or empty states pass through unchanged. Otherwise the total is converted to
			// typeCode.
			if (state == null || state.h())
				return state;
			cnd astate = (cnd)state;
			astate.a(this.typeCode(), this.getContext()); 
			return state;
		}
	}
	
	/*
	 * The 'AVG' (Average) window function implementation. 
	 * The window function returns the average of values from the first row in the window and up to the current row.
	 */
	class AvgFunction extends SumBaseFunction {		
		/**
		 * -99 means "not yet computed". The result is cached for the life of the accumulator.
		 */
		private int cachedType = -99;

		public AvgFunction(ygb column, yqd context)
		{
			super(column, context);
		}
		
		protected long toLong(and state) {		
			return state.f(); 
		}
		
		protected Object toObject(ird val) {
			return val.i();
		}
			
		@Override
		public ird result(and state) throws Exception {
			// toLong supplies the row count that is combined with the accumulated total.
			// Subclasses change the divisor or the final conversion.
			if (state == null || state.h())
				return state;
			Object val = this.toObject(ond.a(state, this.toLong(state)));
			state.a(val);
			return state;
		}
		public int typeCode()
		{
			if (cachedType != -99)
				return cachedType;

			int type = super.typeCode();
			// DECIMAL inputs keep DECIMAL; every other input type is reported as DOUBLE.
			switch (type)
			{
			// keep decimal values as they are
			case java.sql.Types.DECIMAL:
				cachedType = type;
				break;
			default:
				cachedType = java.sql.Types.DOUBLE;			
			}
			return cachedType;
		}
	}

	/*
	 * The window 'MAX' function implementation. 
	 * Returns the maximum value of values from the first row in the window and up to the current row.
	 */
	class MaxFunction extends WindowAccumulator	{

		public MaxFunction(ygb column, yqd context)
		{
			super(column, context);
		}
		 
		@Override
		public boolean requiresOrder() {
			return true;
		}

		@Override
		public ird accumulate(and state, ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception {
			ird new_state;
			// The first value becomes the state. On a tie (comparison 0) the current state is
			// kept.
			if (state.h())
				new_state = value;
			else
				new_state = state.a(value, this.getContext()) > 0 ? value : state;
			state.a(new_state.i());
			return state;
		}
	}

	/*
	 * The window 'MIN' function implementation. 
	 * Returns the minimum value of values from the first row in the window and up to the current row.
	 */
	class MinFunction extends WindowAccumulator	{

		public MinFunction(ygb column, yqd context)
		{
			super(column, context);
		}
		
		@Override
		public boolean requiresOrder() {
			return true;
		}

		@Override
		public ird accumulate(and state, ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception {
			ird new_state;
			// The first value becomes the state. On a tie (comparison 0) the current state is
			// kept.
			if (state.h())
				new_state = value;
			else	 
				new_state = state.a(value, this.getContext()) < 0 ? value : state;
			state.a(new_state.i());
			return state;
		}
	}

	class NthValueFunction extends LeadLagFunction {
		public NthValueFunction(ygb column, yqd context)
		{
			super(column, context, true);
		}
		@Override
		public and createState(brd window, int row, boolean modification) {
			// This uses its own state class but keeps LeadLag's ORDER BY check and accumulate
			// step.
			return (and)(window.size() <= row ? new gnd() : window.d(row));
		}
	}

	class LeadLagFunction extends WindowAccumulator {
		private boolean ignoreNulls;
		public LeadLagFunction(ygb column, yqd context, boolean ignoreNulls)
		{
			super(column, context);
			this.ignoreNulls = ignoreNulls;
		}
		
		@Override
		public void validate(String functionName, rqd data, rqd parent, rqd currentData) throws Exception 
		{
			// Without current ordered data the function cannot be evaluated, so ORDER BY is
			// demanded.
			if (currentData == null)
				this.throwOrderRequired(functionName);
		}
		
		@Override
		public and createState(brd window, int row, boolean modification) {
			// ignoreNulls picks the state kind. accumulate casts either kind to fnd.
			return (and)(window.size() <= row ? this.ignoreNulls ? new bnd() : new fnd() : window.d(row));
		}
		
		@Override
		public ird accumulate(and state, ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception {
			fnd astate = (fnd)state;
			astate.a(offset, modification, this.getContext()); 
			return state;
		}
		@Override
		public int typeCode()
		{
			return java.sql.Types.BIGINT;
		}
	}
	class NtileFunction extends WindowAccumulator {
		public NtileFunction(ygb column, yqd context) {
			super(column, context);
		}
		@Override
		public and createState(brd window, int row, boolean modification) {
			return (and)(window.size() <= row ? new dnd(1L) : window.d(row));
		}
		@Override
		public void validate(String functionName, rqd data, rqd parent, rqd currentData) throws Exception {
			// NTILE needs ORDER BY, and its argument must be an rpd for which k() holds.
			if (currentData == null)
				throwOrderRequired(functionName);
			if ((data instanceof rpd) && data.k())
				return;
			else
				throw new Exception("Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'");
		}
		@Override
		public ird accumulate(and state, ird constant_value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception { 
			// Only INTEGER or BIGINT values are accepted, and they must be positive. For example,
			// NTILE(0) or NTILE(-3) throws.
			int type = constant_value.p();
			if (type != java.sql.Types.INTEGER && type != java.sql.Types.BIGINT)
				throw new Exception("Only constant integer value is allowed in the 'NTILE' argument.");
			long total_number_of_partitions = (type == java.sql.Types.INTEGER ?
                    Integer.valueOf(((Integer) constant_value.i()).intValue()).intValue() :
                    ((Long)constant_value.i()).longValue());
            if (total_number_of_partitions <= 0)
            	throw new Exception("Function 'NTILE' takes only positive integer values");
			dnd astate = (dnd)state;
			astate.a(total_number_of_partitions, default_offset, modification); 
			return state;
		}
	}
	class CumeDistFunction extends WindowAccumulator {
		public CumeDistFunction(ygb column, yqd context) {
			super(column, context);
		}
		@Override
		public and createState(brd window, int row, boolean modification) {
			return (and)(window.size() <= row ? new end(0.0) : window.d(row));
		}
		@Override
		public void validate(String functionName, rqd data, rqd parent, rqd currentData) throws Exception {
			if (currentData == null)
				this.throwOrderRequired(functionName);
		}
		@Override
		public ird accumulate(and state, ird constant_value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception { 
			end astate = (end)state;
			// A non-zero offset is passed on as a boolean flag.
			astate.a(default_offset, modification, offset != 0); 
			return state;
		}
		@Override
		public boolean requiresOrder() {
			return true;
		}
		@Override
		public int typeCode()
		{
			return java.sql.Types.DOUBLE;
		}
	}
	/*
	 * The 'LIST_AGG' = 'STRING_AGG' window function implementation.
	 * The window function returns the string of all arguments from the first row in the window and up to the current row.
	 */
	class ListAggFunction extends WindowAccumulator	{

		public ListAggFunction(ygb column, yqd context)
		{
			super(column, context);
		}
		
		@Override
		public and createState(brd window, int row, boolean modification) {
			return (and)(window.size() <= row ? new ind() : window.d(row));
		}
		
		@Override
		public ird accumulate(and state, ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception {
			// Nulls never reach the state, so they add nothing to the aggregated string.
			if (value.h())
				return state; // skip null values
			ind astate = (ind)state;
			astate.a(value, extra, this.getContext());
			return state;
		}
	}

	/*
	 * The 'COUNT(*)' window function implementation. 
	 * Returns number of values from the first row in the window and up to the current row.
	 * Null values are counted too.
	 */
	class CountStarFunction extends WindowAccumulator {

		private boolean skipRows;
		
		public CountStarFunction(yqd context)
		{
			super(null, context);
		}

		protected Object toInt(and state) {
			return (int)(state.f());
		}
		
		@Override
		public and createState(brd window, int row, boolean modification) {
			// The modification flag of the last createState call decides whether later accumulate
			// calls count rows.
			this.skipRows = modification;
			return (and)(window.size() <= row ? new ood(Integer.valueOf(0)) : window.d(row));
		}
		
		@Override
		public ird accumulate(and state, ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception {
			if (this.skipRows)
				return state;
			
			state.e();
			// The count is stored back as the value, as an int here and as a long in
			// CountLongFunction.
			state.a(this.toInt(state));
		    return state;
		}
		
		@Override
		public boolean requiresOrder() {
			return true;
		}
		public int typeCode()
		{
			return java.sql.Types.INTEGER;
		}
	}
	/*
	 * The 'COUNT(*)' window function implementation.
	 * Returns number of values from the first row in the window and up to the current row.
	 * Null values are counted too.
	 */
	class CountLongFunction extends CountStarFunction {

		public CountLongFunction(yqd context)
		{
			super(context);
		}

		/**
		 * Keeps the full long count instead of narrowing it to int.
		 */
		@Override
		protected Object toInt(and state) {
			return state.f();
		}
		
		public int typeCode()
		{
			return java.sql.Types.BIGINT;
		}
	}

	class StdDevFunction extends AvgFunction {
		
		public StdDevFunction(ygb column, yqd context)
		{
			super(column, context);
		}
		@Override
		public and createState(brd window, int row, boolean modification) {
			return (and)(window.size() <= row ? new hnd() : window.d(row));
		}
		
		@Override
		public ird accumulate(and state, ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception {
			hnd astate = (hnd)state;
			// This is a running mean and sum of squared deviations. Example: with mean 2 after the
			// value 2, adding 4 gives delta 2, new mean 3, delta2 1, so 2 is added to the sum.
			long cnt = astate.f() + 1;
	        ird prev_avg = astate.j();
	        ird new_avg = prev_avg;
	        
	        ird delta = ond.b(value, prev_avg, this.getContext());
	        new_avg = ond.a(new_avg, ond.a(delta, cnt), this.getContext());
	        astate.a(new_avg);
        
	        ird delta2 = ond.b(value, new_avg, this.getContext());
	        
	        Object val1 = delta.i();
	        Object val2 = delta2.i();
	        ird product;
	        // Multiplication stays in BigDecimal only when both deltas are BigDecimal; otherwise
	        // both are converted to double.
	        if (val1 instanceof BigDecimal && val2 instanceof BigDecimal)
	        	product = new kud(((BigDecimal)val1).multiply((BigDecimal)val2));
	        else
	        {
	        	double dval1 = val1 instanceof BigDecimal ? ((BigDecimal)val1).doubleValue() : ((Double)val1).doubleValue();
	        	double dval2 = val2 instanceof BigDecimal ? ((BigDecimal)val2).doubleValue() : ((Double)val2).doubleValue();
		        product = new kud(Double.valueOf(dval1 * dval2));
	        }
	        Object a = state.h() ? product.i() : ond.a(state, product, this.getContext()).i();
			state.a(a);
			state.e();
			return state;
		}
		
		@Override
		protected Object toObject(ird val) {
			return val.i();
		}
		protected Object sqrtOf(ird val) {
			if (val.h())
				return null;
			Object x = val.i();
			// BigDecimal input goes through double, so the square root has only double precision.
			return (x instanceof BigDecimal) ? new BigDecimal(Math.sqrt(((BigDecimal)x).doubleValue())) : Math.sqrt(((Double)x).doubleValue());
		}
		
	}
	
	class VarianceFunction extends StdDevFunction {
		
		public VarianceFunction(ygb column, yqd context)
		{
			super(column, context);
		}
		@Override
		protected long toLong(and state) {		
			// The divisor is the count minus one, so a single row gives a divisor of zero.
			return state.f() - 1; 
		}
		
	}
	class StddevPopFunction extends StdDevFunction {
		
		public StddevPopFunction(ygb column, yqd context)
		{
			super(column, context);
		}
	
		@Override
		protected Object toObject(ird val) {
			// This is the square root of the result that uses StdDevFunction's full-count
			// divisor.
			return sqrtOf(val);
		}
		
	}
	class StddevSampFunction extends VarianceFunction {
		
		public StddevSampFunction(ygb column, yqd context)
		{
			super(column, context);
		}
	
		@Override
		protected Object toObject(ird val) {
			// This is the square root of the result that uses the count minus one as divisor.
			return sqrtOf(val);
		}
		
	}

	/**
	 * Numbers the default alias of a '*' argument.
	 */
	private static int aliasSeq = 1;
	private hlb funcDef;
	private qqd	argument;  
	private List<qqd> extraArgs;
	private int frameStart;
	private int frameEnd;
	private ygb columnInfo;
	private boolean star = false;
	private WindowAccumulator accumulator;
	private brd window;
	private boolean windowed;
	
	private void setArgument(qqd arg) {
		if (arg != null && arg instanceof ColumnReference) {
			ColumnReference funcArg = (ColumnReference)arg;
			String name = funcArg.getName();
			// A '*' argument is replaced by the constant NUMBER 1, with an alias made from the
			// function name when none is given.
			if (!StringUtil.equalsIgnoreCase(name, "*"))
				this.argument = arg;
			else {
				this.star = true;
				String aliasName = funcArg.getAlias();
				if (StringUtil.isNullOrEmpty(aliasName))
					aliasName = y() + "_" + aliasSeq++;
				arg = new rpd(new ValueLiteral(mnb.NUMBER, "1"), this, aliasName);
			}
		}
		this.argument = arg;
	}

	private void addArgument(qqd arg) {
		if (this.extraArgs == null)
			this.extraArgs = new ArrayList<qqd>();
		this.extraArgs.add(arg);
	}
	
	private void replaceArgument(qqd src, qqd dst) {
		if (this.extraArgs == null)
			return;
		for (int i = 0; i < this.extraArgs.size(); ++i)
			if (src == this.extraArgs.get(i)) {
				if (dst == null)
					this.extraArgs.remove(i);
				else
					this.extraArgs.set(i, dst);
				break; 
			}
		// An empty list is reset to null, because callers test extraArgs for null.
		if (this.extraArgs.size() == 0)
			this.extraArgs = null;
	}
	
	protected List<qqd> getExtraArgs() {
		return this.extraArgs;
	}
	@Override
	public void replaceChild(qqd source, qqd dest) {
		// '*' aggregates ignore child replacement unless this is an hrd.
		if (this.star && !(this instanceof hrd))
			return;
		// With no source, the first new child becomes the argument and later ones are appended as
		// extras.
		if (source == null)
			if (this.argument == null)
				this.setArgument(dest);
			else
				this.addArgument(dest);			
		else if (source == this.argument)
			this.setArgument(dest);
		else
			this.replaceArgument(source, dest);
	}

	@Override
	public List<qqd> getChildren() {
		// Returns null when there is no main argument, even if extras exist.
		if (this.argument == null)
			return null;
		List<qqd> list = new ArrayList<qqd>(); 
		list.add(this.argument);
		if (this.extraArgs != null)
			list.addAll(this.extraArgs);
		return list;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean isConstant() {
		return (this.argument != null && this.argument.k());
	}

	@Override
	public boolean l()
	{
		return false;
	}

	@Override
	public boolean m()
	{
		return true; 
	}

	@Override
	public String n()
	{
		return this.argument.n();
	}
	
	@Override
	public boolean o() {
		return this.accumulator != null && (this.accumulator instanceof AvgFunction);
	}

	@Override
	public boolean af_()
	{
		return StringUtil.equalsIgnoreCase(this.y(), "COUNT");
	}

	@Override
	public String getDisplayName() {
		String aliasName = this.funcDef.getAlias();
		return StringUtil.isNullOrEmpty(aliasName) ? this.funcDef.getText() : aliasName; 
	}

	@Override
	public int getFrameStart()
	{
		return frameStart;
	}

	@Override
	public void setFrameStart(int frameStart)
	{
		this.frameStart = frameStart;
	}

	@Override
	public int getFrameEnd()
	{
		return frameEnd;
	}

	@Override
	public void setFrameEnd(int frameEnd)
	{
		this.frameEnd = frameEnd;
	}
	@Override
	public rqd[] getChildArray()
	{
		return new rqd[] {this};
	}

	@Override
	public void bind(yqd context) throws Exception {
		// Everything is bound before createAccumulator, which reads the argument's column info.
		mod.a(this.argument != null);
		this.argument.a(context);
		if (this.extraArgs != null)
			for (qqd arg : this.extraArgs)
				arg.a(context);
		this.accumulator = this.createAccumulator(this.argument, context);
	}

	@Override
	protected ird computeValue(brd window) throws Exception {
		// When not windowed, a null value makes the accumulator return its current state
		// unchanged.
		if (!windowed)
			return this.accumulator.accumulate(null, null, 0, false, -1);
		List<ird> extra = this.evaluateArguments(window);
		ird value = this.argumentValue(window);
		return this.accumulator.accumulate(value, extra, this.defaultOffset(), this.defaultFlag(), this.defaultValue());
	}

	@Override
	public ird evaluate(brd window) throws Exception {
		// Extras are evaluated against the window before the stored result is read.
		if (this.extraArgs != null)
			for (qqd arg : this.extraArgs)
				arg.d(window);
		return this.accumulator.resultAt(window);
	}

	@Override
	protected ygb getColumnInfo(int position, int pos)
	{
		// Computed once. Later calls return the cached info whatever position they pass.
		if (this.columnInfo != null)
			return this.columnInfo;
		
		int type = accumulator.typeCode();
		int scale = akc.a(type);
		int precision = akc.b(type);
		int size = akc.c(type, scale);
		this.columnInfo = new yib(position, "", "", "", "", this.y(), this.getDisplayName(), type, 0, scale, size, precision, false, false, false, true, true, false, false, null, null, null);
		return this.columnInfo;
	}

	@Override
	public brd getWindow() {
		return this.window;
	}

	/**
	 * Holds the running state for one row. setWindow must be called before accumulate so that
	 * current and index are set.
	 */
	public static abstract class WindowAccumulator {
		protected static void throwOrderRequired(String methodName) throws Exception {
			throw new Exception("ORDER BY is mandated in the OVER clause for the function " + methodName + ".");
		}
		
		private yqd context;
		private ygb column;
		private and current;
		private int index;
		
		protected yqd getContext() {
			return this.context;
		}
		
		protected WindowAccumulator(ygb column, yqd context)
		{
			this.column = column;
			this.context = context;
		}
		
		public void validate(String functionName, rqd data, rqd parent, rqd currentData) throws Exception {};
		public ird result(and state) throws Exception {
			return state;
		} 
		
		public and createState(brd window, int row, boolean modification) {
			// A row at or past window.size() gets a fresh state; earlier rows reuse the state
			// already stored there.
			return (and)(window.size() <= row ? new ood(null) : window.d(row));
		}
		public abstract ird accumulate(and state, ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception;

		public ird accumulate(ird value, List<ird> extra, int offset, boolean modification, int default_offset) throws Exception {
			// Null values never reach the subclass accumulate, so the state stays as it was.
			if (value == null || value.h())
				return this.current;
			return accumulate(this.current, value, extra, offset, modification, default_offset);
		}
		
		public ird resultAt(brd window) throws Exception {
			return this.result((and)window.d(this.index));
		}
		
		public int typeCode()
		{
			return (this.column == null) ? -99 : column.i();
		}
		
		public boolean requiresOrder() {
			return false;
		}
		
		public void setWindow(brd window, int row, boolean modification) {
			this.index = row;
			this.current = this.createState(window, row, modification);
		}
	}
}
