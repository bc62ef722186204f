package a.a;

import com.zaldelix.zframework.ZPreferences;

/**
 * Hands the "thieves" preferences to the engine.
 */
public class b
{
	protected final ZPreferences a;

	public b(ZPreferences a)
	{
		this.a = a;
	}
}
