package zenralio.shared.app;

import account.Account;

import orders.OrderRulesResponse;

import utils.OptionalValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's order presets once loaded: a preset per rule group of the order rules (the group of
 * the contract's orders), with the account new orders of that group start with.
 */
public class OrderPresets {

    private static volatile OrderPresets s_current;

    private final Map<String, Preset> m_byGroup = new LinkedHashMap<>();
    private final Preset m_default;

    public OrderPresets(Preset defaultPreset) {
        m_default = defaultPreset;
    }

    /** The presets of the session, when loaded. */
    public static OptionalValue<OrderPresets> current() {
        return OptionalValue.ofNullable(s_current);
    }

    public static void setCurrent(OrderPresets presets) {
        s_current = presets;
    }

    public void put(String ruleGroup, Preset preset) {
        m_byGroup.put(ruleGroup, preset);
    }

    /** The preset of the rules' group, else the default preset. */
    public Preset forRules(OptionalValue<OrderRulesResponse> rules) {
        OrderRulesResponse response = rules.orElse(null);
        Preset preset = response != null ? m_byGroup.get(response.getRuleGroup()) : null;
        return preset != null ? preset : m_default;
    }

    /** One preset: the account orders start with. */
    public static class Preset {
        private final Account m_account;

        public Preset(Account account) {
            m_account = account;
        }

        public Account account() {
            return m_account;
        }
    }
}
