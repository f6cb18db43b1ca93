package app.rules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The domain filter with the options its defaults give (their names and values are hidden, empty strings). */
public class PatternRuleTest {

	@Test
	public void ruleWithDefaultOptionsAllowsEveryDomainButDoesNotValidate() {
		PatternRule rule = new PatternRule("domains");
		assertTrue(rule.isAllowed("example.org"));
		assertFalse(rule.matches2("example.org"));
		assertTrue(rule.toRegex().matcher("").matches());
		assertFalse(rule.toRegex().matcher("example.org").matches());
		try {
			rule.validate();
			fail("a rule without its required option validated");
		} catch (IllegalStateException expected) {
			// the required option is empty
		}
	}
}
