package com.evridor.mapkit3d;

public final class R {

    private R() {}

    public static final class string {

        /**
         * Message displayed when no doppler radar is shown.
         */
        public static final int no_doppler = 2131886604;

        /**
         * Message displayed when no traffic is shown.
         */
        public static final int no_traffic = 2131886605;

        /**
         * Title for opacity setting for doppler layer.
         */
        public static final int opacity = 2131886615;

        /**
         * Message asking to zoom in to see traffic.
         */
        public static final int zoom_in_for_traffic = 2131886822;

        /**
         * Label for doppler mixed ice layer.
         */
        public static final int doppler_mixed_ice = 2131886245;

        /**
         * Label for doppler rain layer.
         */
        public static final int doppler_rain = 2131886246;

        /**
         * Label for doppler snow layer.
         */
        public static final int doppler_snow = 2131886247;


        private string() {}
    }

    public static final class raw {

        public static final int arrow_avatar_model = 2131820564;  //Arrow avatar model.

        public static final int arrow_avatar_tex = 2131820565; //Arrow avatar texture.

        public static final int car_avatar_model = 2131820566; //Car avatar model.

        public static final int car_avatar_tex = 2131820567; //Car avatar texture.

        public static final int compass_day_tex_32x32 = 2131820570;

        public static final int compass_day_tex_64x64 = 2131820571;

        public static final int compass_day_tex_128x128 = 2131820568;

        public static final int compass_day_tex_256x256 = 2131820569;

        public static final int compass_night_tex_32x32 = 2131820574;

        public static final int compass_night_tex_64x64 = 2131820575;

        public static final int compass_night_tex_128x128 = 2131820572;

        public static final int compass_night_tex_256x256 = 2131820573;

        public static final int compass_shadow_tex_32x32 = 2131820578;

        public static final int compass_shadow_tex_64x64 = 2131820579;

        public static final int compass_shadow_tex_128x128 = 2131820576;

        public static final int compass_shadow_tex_256x256 = 2131820577;

        public static final int file_list = 2131820581;   //Resource file list used by the 3D map engine.

        public static final int follow_me_icon = 2131820582;   //Image of the follow me button.

        public static final int locate_me_icon = 2131820587;    //Image of the locate me icon.

        public static final int map_avatar_model = 2131820588;  //Map avatar model.

        public static final int nbm_pin_materials = 2131820589;      //Materials of the nbm pin marker.

        public static final int night_sky = 2131820590;      //Night sky image.

        public static final int pin_materials_xml = 2131820605;         //Materials of the route start/end pin markers.

        public static final int sky = 2131820607;

        public static final int square_flag_model_2d = 2131820608;  //2D square flag model.

        public static final int square_flag_model_3d = 2131820609; //3D square flag model.
        public static final int square_flag_tex_2d_end = 2131820610;
        public static final int square_flag_tex_2d_start = 2131820611;
        public static final int square_flag_tex_3d_end = 2131820612;

        public static final int square_flag_tex_3d_start = 2131820613;
        private raw() {}
    }
    
    public static final class layout {
        
        /** layout/doppler_toolbar.xml */
        public static final int doppler_toolbar = 2131624029;
        
        /** layout/map_toolbar.xml */
        public static final int map_toolbar = 2131624128;
        
        private layout() {}
    }

    public static final class id {
        
        /** doppler toolbar view id */
        public static final int doppler_toolbar = 2131427612;
        
        /** doppler toolbar play/pause view id */
        public static final int doppler_play_pause = 2131427610;
        
        /** doppler toolbar time text view id */
        public static final int doppler_time = 2131427611;
        
        /** doppler toolbar opacity view id */
        public static final int doppler_opacity = 2131427609;

        /** map debug view container view id */
        public static final int map_debug_view = 2131427843;

        /** map view container view id */
        public static final int map_parent = 2131427844;
        
        /** map toolbar view id */
        public static final int map_toolbar = 2131427845;
        
        /** map traffic legend bar view id */
        public static final int maplegend_bar = 2131427846;

        
        public static final int seekbar_def = 2131428048;

        private id() {}
    }

    public static final class dimen {
        
        /** Height of doppler bar */
        public static final int doppler_bar_height = 2131165370;
        
        /** Bottom padding of doppler color element on color bar */
        public static final int doppler_color_padding_bottom = 2131165371;
        
        /** Extra right padding of doppler color element on color bar */
        public static final int doppler_color_padding_right = 2131165372;
        
        /** Width of first item in doppler toolbar */
        public static final int doppler_layer_item_first_width = 2131165373;
        
        /** Doppler layer item height */
        public static final int doppler_layer_item_height = 2131165374;
        
        /** Bottom margin of doppler toolbar items */
        public static final int doppler_layer_item_margin_bottom = 2131165375;

        /** Right margin of doppler toolbar items */
        public static final int doppler_layer_item_margin_right = 2131165376;
        
        /** Height of legend bar in doppler toolbar*/
        public static final int doppler_layer_legend_bar_height = 2131165377;
        
        /** Height of legend item in doppler toolbar */
        public static final int doppler_layer_legend_item_height = 2131165378;
        
        /** Width of legend item in doppler toolbar */
        public static final int doppler_layer_legend_item_width = 2131165379;

        /** Padding of legend items in doppler toolbar*/
        public static final int doppler_layer_legend_padding = 2131165380;
        
        /** opacity text size in doppler toolbar  */
        public static final int doppler_layer_opacity_textsize = 2131165381;
        
        /** Width of opacity text in doppler toolbar  */
        public static final int doppler_layer_opacity_width = 2131165382;
        
        /** Bottom padding of doppler toolbar */
        public static final int doppler_layer_padding_bottom = 2131165383;
        
        /** Left padding (except the left edge) of doppler toolbar items */
        public static final int doppler_layer_padding_left = 2131165384;
        
        /** Padding of left edge of doppler toolbar items */
        public static final int doppler_layer_padding_left_edge = 2131165385;

        /** Padding (except the last one) of doppler toolbar items */
        public static final int doppler_layer_padding_right = 2131165386;
        
        /** Padding of last item of doppler toolbar items */
        public static final int doppler_layer_padding_right_edge = 2131165387;
        
        /** Top padding of doppler toolbar */
        public static final int doppler_layer_padding_top = 2131165388;
        
        /** Height of seek bar in doppler toolbar layer */
        public static final int doppler_layer_seek_bar_height = 2131165389;
       
        /** Max height of doppler toolbar seek bar */
        public static final int doppler_layer_seekbar_height_max = 2131165390;

        /** Min height of doppler toolbar seek bar */
        public static final int doppler_layer_seekbar_height_min = 2131165391;

          
        /** time text size of doppler layer */
        public static final int doppler_layer_time_textsize = 2131165392;

        /** Width of time text of doppler layer */
        public static final int doppler_layer_time_width = 2131165393;

        /** Left padding of opacity in doppler toolbar */
        public static final int doppler_opacity_left_padding = 2131165394;

        /** doppler bar progress height */
        public static final int doppler_progress_height = 2131165395;

        /** Size of doppler toolbar play/pause button */
        public static final int doppler_start_btn_size = 2131165396;
       
                /** Left padding of time text in doppler toolbar */
        public static final int doppler_time_text_padding_left = 2131165397;

        public static final int map_debug_ui_text_size = 2131165657;

      /** Padding of doppler bar */
        public static final int map_doppler_bar_padding = 2131165658;

      /** Top padding of block in doppler bar */
        public static final int map_doppler_block_top_padding = 2131165659;

        public static final int map_doppler_margin_bottom = 2131165660;

        public static final int map_doppler_seperate_line = 2131165661;

        public static final int map_doppler_seperate_line_height = 2131165662;

      /** Size of locate me button */
        public static final int map_locate_me_btn_size = 2131165663;

      /** Margin of locate me button from map */
        public static final int map_locate_me_margin = 2131165664;

      /** Padding of locate me button*/
        public static final int map_locate_me_padding = 2131165665;

               /** left margin of map toolbar */
        public static final int map_toolbar_margin_left = 2131165673;

                /** right margin of map toolbar */
        public static final int map_toolbar_margin_right = 2131165674;

                /** bottom padding of map toolbar */
        public static final int map_toolbar_padding_bottom = 2131165675;

                /** Padding of left edge of map toolbar items */
        public static final int map_toolbar_padding_left = 2131165676;

                /** Padding of right edge of map toolbar items */
        public static final int map_toolbar_padding_right = 2131165677;

                /** Left margin of map toolbar items in RTS */
        public static final int map_toolbar_rts_margin_left = 2131165678;

                /** Right margin of map toolbar items in RTS */
        public static final int map_toolbar_rts_margin_right = 2131165679;
        public static final int nav_doppler_controller_offset_landscape = 2131165839;
        public static final int nav_doppler_controller_padding_landscape = 2131165840;
        
        /** bubble label X offset*/
        public static final int mapkit3d_bubble_offset_x = 2131165680;
        
        /** bubble label Y offset*/
        public static final int mapkit3d_bubble_offset_y = 2131165681;

        /** left/right margin of bubble label's sub tittle */
        public static final int mapkit3d_bubble_sub_tittle_margin_left_right = 2131165682;

        public static final int mapkit3d_bubble_sub_tittle_test_size = 2131165683;

        /** border of bubble label's tittle*/
        public static final int mapkit3d_bubble_tittle_border = 2131165684;
        
        /** left/right margin of bubble label's tittle */
        public static final int mapkit3d_bubble_tittle_margin_left_right = 2131165685;

        
        /** top/bottom margin of bubble label's tittle*/
        public static final int mapkit3d_bubble_tittle_margin_top_bottom = 2131165686;

        /** bubble label tittle's text size */
        public static final int mapkit3d_bubble_tittle_test_size = 2131165687;
        private dimen() {}
    }

    public static final class drawable {
        
        public static final int doppler_bar_background = 2131230944;
        
        public static final int followme_button = 2131230981;

        public static final int followme_button_pressed = 2131230982;

        public static final int ic_launcher = 2131231002;

        public static final int locate_me_btn_selector = 2131231136;

        public static final int rule_selecter = 2131231193;

        public static final int seek_bg = 2131231197;

        public static final int seek_thumb_blue_off = 2131231198;

        public static final int seek_thumb_blue_on = 2131231199;

        public static final int seekbar_define_style = 2131231200;

        public static final int seekbar_thumb = 2131231201;

        public static final int stroke_button_grey = 2131231221;

        public static final int bubble_left_down_off = 2131230883;
        public static final int bubble_left_down_on = 2131230884;
        public static final int bubble_left_up_off = 2131230885;
        public static final int bubble_left_up_on = 2131230886;
        public static final int bubble_right_down_off = 2131230887;
        public static final int bubble_right_down_on = 2131230888;
        public static final int bubble_right_up_off = 2131230889;
        public static final int bubble_right_up_on = 2131230890;
        public static final int followme_compass = 2131230983;
        public static final int followme_off = 2131230984;
        public static final int followme_on = 2131230985;
        public static final int pause = 2131231176;
        public static final int start = 2131231217;

        private drawable() {}
    }

    public static final class color {
        
        public static final int blue = 2131099684;
        
        /** doppler bar opacity text color */
        public static final int default_doppler_opacity_text = 2131099722;
        
        /** doppler bar progress color */
        public static final int default_doppler_progress = 2131099723;
        
        /** doppler bar time text color */
        public static final int default_doppler_time_text = 2131099724;
        
        public static final int doppler_1 = 2131099768;

        public static final int doppler_10 = 2131099769;

        public static final int doppler_11 = 2131099770;

        public static final int doppler_2 = 2131099771;

        public static final int doppler_3 = 2131099772;

        public static final int doppler_4 = 2131099773;

        public static final int doppler_5 = 2131099774;

        public static final int doppler_6 = 2131099775;

        public static final int doppler_7 = 2131099776;

        public static final int doppler_8 = 2131099777;

        public static final int doppler_9 = 2131099778;

        public static final int eden_light = 2131099779;

        /**
         * bubble tittle's text color when bubble is selected
         */
        public static final int bubble_selected_text_color = 2131099698;
        /**
         * bubble text color
         */
        public static final int bubble_text_color = 2131099699;
        private color() {}
    }
}
