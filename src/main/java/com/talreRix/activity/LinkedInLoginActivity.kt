package com.talreRix.activity

import com.talreRix.R

/** Shell: opened by the login screens; its content is not part of the given code. */
class LinkedInLoginActivity : ShellActivity(R.string.screens_linkedin)
