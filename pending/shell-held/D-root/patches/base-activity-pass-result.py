# Adds BaseActivity.passActivityResult (CollapseManager calls it; it can only compile with CollapseManager).
p = 'src/main/java/zenralio/activity/base/BaseActivity.java'
s = open(p).read()
anchor = "    /** Opens the feedback form for a category or a screen (the form reads the extras). */\n"
if 'passActivityResult' not in s:
    assert anchor in s
    s = s.replace(anchor, '''    /** A result carried through a stack collapse reaches this screen as an activity result. */
    public void passActivityResult(CollapseManager.CollapseResult result) {
        if (result != null) {
            onActivityResultGuarded(result.getRequestCode(), result.getResultCode(), result.getData());
        }
    }

''' + anchor, 1)
    open(p, 'w').write(s)
