package a.a;

import com.zaldelix.zframework.billing.ZBillingManager;

/**
 * Hands the billing manager to the engine.
 */
public class c
{
	protected final ZBillingManager a;

	public c(ZBillingManager a)
	{
		this.a = a;
	}
}
