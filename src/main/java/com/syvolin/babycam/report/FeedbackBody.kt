package com.syvolin.babycam.report

/**
 * Body of bs/v8/feedback/save (BabyInfoManager.feedback). No file of the module fills one yet,
 * so it holds no fields.
 */
class FeedbackBody
